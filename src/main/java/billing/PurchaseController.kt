/*
 * Sends purchases and restores to BillingManager and records each success as a true preference
 * under the product id. All work goes through the screen kept by attach(). Before one is attached,
 * or after it has been collected, purchase and restorePurchases return at once and show nothing.
 * On each ON_START it receives, it restores silently.
 */
package billing

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.meldatro.apps.spinbead.R
import com.meldatro.apps.spinbead.manager.BillingManager
import common.utils.Utils
import java.lang.ref.WeakReference

/** Buys and restores the ad-free purchase, and refreshes it when the app comes to the foreground. */
object PurchaseController : LifecycleEventObserver {
    private const val REMOVE_ADS = "remove_ads"

    /**
     * Weak, so this process-wide object does not keep a finished screen alive.
     */
    private var screen = WeakReference<Activity>(null)

    /** Keeps [activity] as the screen that purchases and messages use. */
    fun attach(activity: Activity) {
        screen = WeakReference(activity)
    }

    fun purchase(productId: String) {
        val activity = screen.get() ?: return
        if (BillingManager.launchPurchase(activity, productId)) {
            Utils.putBoolean(activity, productId, true)
            Utils.showToast(activity, activity.getString(R.string.purchase_paid))
        } else {
            Utils.showToast(activity, activity.getString(R.string.purchase_unpaid))
        }
    }

    /** Stores remove_ads when it is owned; tells the user the outcome when [showResult]. */
    fun restorePurchases(showResult: Boolean) {
        val activity = screen.get() ?: return
        val owned = REMOVE_ADS in BillingManager.ownedProducts()
        if (owned) {
            // Only ever sets true, so a stored true stays even when the product is no longer
            // reported owned.
            Utils.putBoolean(activity, REMOVE_ADS, true)
        }
        if (showResult) {
            Utils.showToast(activity, activity.getString(if (owned) R.string.restore_done else R.string.restore_nothing))
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            restorePurchases(false)
        }
    }
}
