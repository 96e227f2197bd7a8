/*
 * Checks that coming back to the foreground restores purchases without a message. After a paid
 * purchase it clears remove_ads, stops and restarts the screen, and expects the flag to be set
 * again.
 */
package com.meldatro.apps.spinbead.ui.purchase

import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.meldatro.apps.spinbead.R
import common.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import playbilling.PlayBillingService
import java.time.Duration

/** Alone in its class: ProcessLifecycleOwner is a process-wide singleton that only the first test sees. */
@RunWith(RobolectricTestRunner::class)
class ForegroundRefreshTest {

    @After
    fun unpaid() = PlayBillingService.answerPurchasesPaid(false)

    @Test
    fun comingToTheForegroundRefreshesOwnedPurchasesQuietly() {
        // ProcessLifecycleOwner only starts following screens once this initializer provider has
        // run.
        Robolectric.setupContentProvider(
            ProcessLifecycleOwnerInitializer::class.java,
            "com.meldatro.apps.spinbead.lifecycle-process"
        )
        val controller = Robolectric.buildActivity(RemoveAdsActivity::class.java).setup()
        val activity = controller.get()
        PlayBillingService.answerPurchasesPaid(true)
        activity.findViewById<View>(R.id.buy_button)!!.performClick()
        Utils.putBoolean(activity, "remove_ads", false)

        controller.pause().stop()
        // ProcessLifecycleOwner sends its process ON_STOP only after a short delay. Idling a
        // second lets that delay pass, so the next start counts as a new ON_START.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.start()

        assertTrue(Utils.getBoolean(activity, "remove_ads", false))
        // One toast, the purchase's own: the silent restore adds none.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
