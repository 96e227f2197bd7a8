/*
 * Keeps one PlayBillingService made by initialize() and the catalogue it reported, as
 * ProductDetailsData keyed by product id. Every call goes through the nullable service, so before
 * initialize() productDetails() is null, launchPurchase answers false and ownedProducts() is
 * empty. Calling initialize() again replaces both.
 */
package com.meldatro.apps.spinbead.manager

import android.app.Activity
import android.content.Context
import com.meldatro.apps.spinbead.data.ProductDetailsData
import playbilling.PlayBillingService

/** The app's side of the billing service: product details, purchases and what is owned. */
object BillingManager {
    private val PRODUCT_IDS = listOf("remove_ads")

    private var service: PlayBillingService? = null
    private var productDetails: Map<String, ProductDetailsData>? = null

    /** Connects to the billing service and loads the details of the app's products. */
    fun initialize(context: Context) {
        val service = PlayBillingService(context.applicationContext)
        this.service = service
        // Ids the service does not know are left out of the map, and each entry keeps only
        // formattedPrice. For example, remove_ads at 1_990_000 USD micros gives "$1.99" in a US
        // locale.
        productDetails = service.queryProductDetails(PRODUCT_IDS).associate { product ->
            product.productId to ProductDetailsData(product.productId, mapOf("formattedPrice" to product.formattedPrice))
        }
    }

    /** The loaded product details by product id; null before any were loaded. */
    fun productDetails(): Map<String, ProductDetailsData>? = productDetails

    /** Starts the purchase of [productId] from [activity]; true when it was paid. */
    fun launchPurchase(activity: Activity, productId: String): Boolean =
        service?.launchPurchase(activity, productId) ?: false

    /** The product ids that the user owns. */
    fun ownedProducts(): List<String> = service?.queryOwnedProducts().orEmpty()
}
