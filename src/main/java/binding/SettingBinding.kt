/*
 * Holds the settings views, each found once at construction. BaseActivity needs this public (View)
 * constructor, and any id missing under the root makes requireViewById throw
 * IllegalArgumentException.
 */
package binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.slider.Slider
import com.meldatro.apps.spinbead.R

/** The views of activity_setting.xml that SettingActivity uses. */
class SettingBinding(root: View) {
    val contentLayout: LinearLayout = root.requireViewById(R.id.content_layout)
    val toolbar: Toolbar = root.requireViewById(R.id.toolbar)
    val gameSpeedSlider: Slider = root.requireViewById(R.id.game_speed_slider)
    val beadColorIv: ImageView = root.requireViewById(R.id.bead_color_iv)
}
