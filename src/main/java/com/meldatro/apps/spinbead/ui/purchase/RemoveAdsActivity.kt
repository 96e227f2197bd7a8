/*
 * Shows the one-time "remove_ads" product and lets the user buy it or restore purchases. onInit
 * registers the back handler, attaches PurchaseController to this activity, then builds the views.
 * Building the views registers PurchaseController as a process-lifecycle observer, initializes
 * BillingManager and reads its cached product details to fill in the price. The two click handlers
 * pass the work to PurchaseController. The system back gesture and the toolbar up arrow both end
 * the screen the same way, with result code 6.
 */
package com.meldatro.apps.spinbead.ui.purchase

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ProcessLifecycleOwner
import base.BaseActivity
import billing.PurchaseController
import binding.RemoveAdsBinding
import com.meldatro.apps.spinbead.R
import com.meldatro.apps.spinbead.manager.BillingManager
import removeads.RemoveAdsViewModel

class RemoveAdsActivity :
    BaseActivity<RemoveAdsBinding, RemoveAdsViewModel>(R.layout.activity_remove_ads, RemoveAdsViewModel::class) {

    /**
     * The same callback serves system back and toolbar up (see onOptionsItemSelected), so the
     * caller always gets result code 6 with an empty Intent.
     */
    val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(6, Intent())
            finish()
        }
    }

    private fun setupViews() {
        with(binding()) {
            // Gives the content layout margins that keep it clear of the system bars and display
            // cutout; see applyWindowInsets below.
            ViewCompat.setOnApplyWindowInsetsListener(contentLayout) { view, insets -> view.applyWindowInsets(insets) }
        }
        setupToolbar()
        ProcessLifecycleOwner.get().lifecycle.addObserver(PurchaseController)

        // BillingManager is initialized before productDetails() is read. If no details are cached
        // yet, the map or its "remove_ads" entry is null.
        BillingManager.initialize(this)
        val billingMap = BillingManager.productDetails()
        val productInfo = billingMap?.get("remove_ads")
        with(binding()) {
            titleText.text = getString(R.string.remove_ads_title)
            contentsText.text = getString(R.string.remove_ads_contents)
            // A null map, product, offer or "formattedPrice" entry leaves the price text as an
            // empty string instead of failing.
            priceText.text = (productInfo
                ?.oneTimePurchaseOfferDetails
            ?.get("formattedPrice") as String?)
                ?: ""
        }
    }

    private fun setupAdsState() {
        PurchaseController.attach(this)
    }

    private fun setupObservers() {}

    private fun setupListeners() {}

    private fun setupToolbar() {
        setSupportActionBar(binding().toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {}

    override fun onInit(savedInstanceState: Bundle?) {
        // Passing this activity as lifecycle owner ties the callback to it, so the callback is
        // removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)

        setupAdsState()
        setupObservers()
        setupListeners()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                backCallback.handleOnBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The view argument is ignored; the purchase is started by product id alone.
     */
    fun onClickRemoveAds(view: View) {
        PurchaseController.purchase("remove_ads")
    }

    fun onClickRestorePurchase(view: View) {
        PurchaseController.restorePurchases(true)
    }

    private companion object {
        /**
         * Uses the combined status-bar, navigation-bar and cutout insets as margins. For example,
         * a top inset of 24 and a bottom inset of 48 become topMargin 24 and bottomMargin 48. The
         * cast fails if the parent's layout params are not MarginLayoutParams.
         */
        private fun View.applyWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
            val statusAndNavigationBars = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = statusAndNavigationBars.left
                topMargin = statusAndNavigationBars.top
                bottomMargin = statusAndNavigationBars.bottom
                rightMargin = statusAndNavigationBars.right
                // Assigning the params back makes the view request a new layout, so the new
                // margins take effect.
                layoutParams = this
            }
            // Returning CONSUMED stops these insets from being passed on to child views.
            return WindowInsetsCompat.CONSUMED
        }
    }
}
