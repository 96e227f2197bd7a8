package views

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/** A slider of whole values from 0 to [MAX] that reports every change of [value]. */
class Slider(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    init {
        max = MAX
    }

    var value: Float
        get() = progress.toFloat()
        set(value) {
            progress = value.toInt()
        }

    /** Calls [listener] with this slider, its value and whether the user moved it, on every change. */
    fun h(listener: (Slider, Float, Boolean) -> Unit) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener(this@Slider, progress.toFloat(), fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    companion object {
        const val MAX = 100
    }
}
