/*
 * STAND-IN for the Google Play billing service, which no package registry here serves. It holds a
 * one-product store catalogue, answers every purchase unpaid (as if the user cancelled) unless a
 * test's own call to answerPurchasesPaid(true) has set it to pay, and answers as owned only what
 * was paid on this device. It is not the real service and makes no network call.
 */
package playbilling

import android.app.Activity
import android.content.Context
import java.text.NumberFormat
import java.util.Currency

/** A product of the store's catalogue, its price in millionths of [currencyCode]. */
class StoreProduct(val productId: String, val priceMicros: Long, val currencyCode: String) {
    val formattedPrice: String
        get() = NumberFormat.getCurrencyInstance()
            .apply { currency = Currency.getInstance(currencyCode) }
            .format(priceMicros / 1_000_000.0)
}

class PlayBillingService(context: Context) {
    private val owned = context.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE)

    fun queryProductDetails(productIds: List<String>): List<StoreProduct> = productIds.mapNotNull { CATALOGUE[it] }

    /** Runs the purchase flow for [productId]; true when it was paid. */
    fun launchPurchase(activity: Activity, productId: String): Boolean {
        // Answers at once without showing anything. Play Billing's launchBillingFlow only opens
        // the store's purchase screen and reports the outcome later to a PurchasesUpdatedListener.
        val paid = answersPaid && productId in CATALOGUE
        if (paid) {
            owned.edit().putBoolean(productId, true).apply()
        }
        return paid
    }

    fun queryOwnedProducts(): List<String> = owned.all.keys.toList()

    companion object {
        private val CATALOGUE = listOf(StoreProduct("remove_ads", 1_990_000, "USD")).associateBy { it.productId }

        private var answersPaid = false

        /** For tests only: purchases answer paid (true) or unpaid (false, the default). */
        fun answerPurchasesPaid(paid: Boolean) {
            answersPaid = paid
        }
    }
}
