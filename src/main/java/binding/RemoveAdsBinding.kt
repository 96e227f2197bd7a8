/*
 * Looks up each view once, under the root passed to its (View) constructor. requireViewById throws
 * IllegalArgumentException for an id not found there, so a layout lacking one fails when the
 * binding is built.
 */
package binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.meldatro.apps.spinbead.R

/** The views of activity_remove_ads.xml that RemoveAdsActivity uses. */
class RemoveAdsBinding(root: View) {
    val contentLayout: LinearLayout = root.requireViewById(R.id.content_layout)
    val toolbar: Toolbar = root.requireViewById(R.id.toolbar)
    val titleText: TextView = root.requireViewById(R.id.title_text)
    val contentsText: TextView = root.requireViewById(R.id.contents_text)
    val priceText: TextView = root.requireViewById(R.id.price_text)
}
