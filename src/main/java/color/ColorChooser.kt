package color

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.ColorInt
import com.meldatro.apps.spinbead.R
import dialog.AppDialog

/**
 * Shows [colors] as a grid with [initialSelection] marked, one marked at a time, and with
 * [allowCustomArgb] an entry for a custom colour (#AARRGGBB with [showAlphaSelector], else #RRGGBB).
 * OK hands the entered colour, else the marked one, to [selection]; an entry that is not a colour is
 * refused and the dialog stays open. Cancel hands nothing.
 */
fun AppDialog.colorChooser(
    colors: IntArray,
    @ColorInt initialSelection: Int? = null,
    allowCustomArgb: Boolean = false,
    showAlphaSelector: Boolean = false,
    selection: (AppDialog, Int) -> Unit
): AppDialog {
    val density = context.resources.displayMetrics.density
    val size = (40 * density).toInt()
    val grid = GridLayout(context).apply { columnCount = 6 }
    val swatches = colors.map { View(context) }
    var marked = if (initialSelection == null) -1 else colors.indexOf(initialSelection)

    fun mark(index: Int) {
        marked = index
        swatches.forEachIndexed { i, swatch ->
            swatch.isSelected = i == marked
            swatch.background = GradientDrawable().apply {
                setColor(colors[i])
                val ring = if (Color.luminance(colors[i]) > 0.5f) Color.BLACK else Color.WHITE
                if (i == marked) setStroke((4 * density).toInt(), ring) else setStroke(1, Color.GRAY)
            }
        }
    }
    swatches.forEachIndexed { i, swatch ->
        swatch.setOnClickListener { mark(i) }
        grid.addView(swatch, GridLayout.LayoutParams().apply {
            width = size
            height = size
            setMargins(size / 10, size / 10, size / 10, size / 10)
        })
    }
    mark(marked)

    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(grid)
    }
    val custom = if (allowCustomArgb) EditText(context).apply {
        setHint(if (showAlphaSelector) R.string.custom_color_hint else R.string.custom_color_hint_rgb)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        content.addView(this)
    } else null
    builder.setView(ScrollView(context).apply { addView(content) })

    onPositive {
        val text = custom?.text?.toString()?.trim().orEmpty()
        val color = if (text.isEmpty()) colors.getOrNull(marked) else parseColor(text, showAlphaSelector)
        if (color != null) {
            selection(this, color)
        } else if (text.isNotEmpty()) {
            custom?.error = context.getString(
                if (showAlphaSelector) R.string.custom_color_invalid else R.string.custom_color_invalid_rgb
            )
            return@onPositive false
        }
        true
    }
    return this
}

/** #AARRGGBB (with alpha) or #RRGGBB (opaque) as a colour; null when [text] is not one. */
private fun parseColor(text: String, withAlpha: Boolean): Int? {
    val digits = text.removePrefix("#")
    if (digits.length != (if (withAlpha) 8 else 6) || !digits.all { it in "0123456789abcdefABCDEF" }) {
        return null
    }
    val value = digits.toLong(16).toInt()
    return if (withAlpha) value else value or Color.BLACK
}
