/*
 * Drives the Remove Ads screen under Robolectric. It opens with the toolbar set up and the
 * catalogue price shown. Buy and restore set remove_ads only when paid or owned, and toast the
 * outcome. Back and up both finish the screen with result 6.
 */
package com.meldatro.apps.spinbead.ui.purchase

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import com.meldatro.apps.spinbead.R
import common.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import playbilling.PlayBillingService

@RunWith(RobolectricTestRunner::class)
class RemoveAdsActivityTest {

    /**
     * setup() takes the screen through create, start and resume and makes it visible, so clicks
     * and the action bar work.
     */
    private fun open(): RemoveAdsActivity = Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().get()

    private fun RemoveAdsActivity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun RemoveAdsActivity.adsRemoved() = Utils.getBoolean(this, "remove_ads", false)

    /**
     * answerPurchasesPaid sets a companion flag that outlives a test, so each test is reset to
     * answer unpaid.
     */
    @After
    fun unpaid() = PlayBillingService.answerPurchasesPaid(false)

    @Test
    fun opensWithToolbarTextsAndTheStorePrice() {
        val activity = open()
        val options = activity.supportActionBar!!.displayOptions
        assertTrue(options and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(0, options and ActionBar.DISPLAY_SHOW_TITLE)
        with(activity.binding()) {
            assertEquals(activity.getString(R.string.remove_ads_title), titleText.text.toString())
            assertEquals(activity.getString(R.string.remove_ads_contents), contentsText.text.toString())
            // The price traced: 1_990_000 micros is 1.99, formatted as USD in the test's US
            // default locale.
            assertEquals("$1.99", priceText.text.toString())
        }
    }

    @Test
    fun buyAnsweredUnpaidKeepsAdsAndPaidRemovesThem() {
        val activity = open()
        // With purchases still answering unpaid, the first buy stores nothing.
        activity.tap(R.id.buy_button)
        assertFalse(activity.adsRemoved())
        assertEquals(activity.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast())

        PlayBillingService.answerPurchasesPaid(true)
        activity.tap(R.id.buy_button)
        assertTrue(activity.adsRemoved())
        assertEquals(activity.getString(R.string.purchase_paid), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restoreStoresOnlyWhatIsOwnedAndTellsTheOutcome() {
        val activity = open()
        // Nothing has been bought yet, so ownedProducts is empty and restore reports nothing.
        activity.tap(R.id.restore_button)
        assertFalse(activity.adsRemoved())
        assertEquals(activity.getString(R.string.restore_nothing), ShadowToast.getTextOfLatestToast())

        PlayBillingService.answerPurchasesPaid(true)
        activity.tap(R.id.buy_button)
        // Clears the flag the paid purchase set while the billing service still lists the product
        // as owned, so only the restore can set it back.
        Utils.putBoolean(activity, "remove_ads", false)
        activity.tap(R.id.restore_button)
        assertTrue(activity.adsRemoved())
        assertEquals(activity.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAndUpEndTheScreenWithResultSix() {
        val back = open()
        // Activity handles back on the key up of a tracked press, so the down must come first.
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
        assertEquals(6, shadowOf(back).resultCode)

        val up = open()
        // The up button is taken to be the first ImageButton among the toolbar's direct children.
        val toolbar = up.binding().toolbar as ViewGroup
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(up.isFinishing)
        assertEquals(6, shadowOf(up).resultCode)
    }
}
