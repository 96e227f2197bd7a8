package com.meldatro.apps.spinbead.data

/** A product of the store; oneTimePurchaseOfferDetails holds "formattedPrice", the price as the store shows it. */
data class ProductDetailsData(
    val productId: String,
    val oneTimePurchaseOfferDetails: Map<String, Any>
)
