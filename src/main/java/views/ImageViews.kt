/*
 * One color for every state replaces any earlier tint of the image.
 */
package views

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt

/** Tints the drawable of this view with [color]. */
fun ImageView.setTintColor(@ColorInt color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
