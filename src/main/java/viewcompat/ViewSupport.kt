package viewcompat

import android.view.View

object ViewSupport {
    /** Hands the window insets that reach [view] to [listener]; what it returns goes on to the children. */
    fun setOnApplyInsetsListener(view: View, listener: (View, WindowInsetsSupport) -> WindowInsetsSupport) {
        view.setOnApplyWindowInsetsListener { v, insets -> listener(v, WindowInsetsSupport(insets)).insets }
    }
}
