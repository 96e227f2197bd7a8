package viewcompat

import android.graphics.Insets
import android.view.WindowInsets

/** The framework's WindowInsets with its Type masks reachable from Kotlin. */
class WindowInsetsSupport(val insets: WindowInsets) {

    fun getInsets(typeMask: Int): Insets = insets.getInsets(typeMask)

    object Type {
        fun statusBars(): Int = WindowInsets.Type.statusBars()

        fun navigationBars(): Int = WindowInsets.Type.navigationBars()

        fun displayCutout(): Int = WindowInsets.Type.displayCutout()
    }

    companion object {
        val CONSUMED = WindowInsetsSupport(WindowInsets.CONSUMED)
    }
}
