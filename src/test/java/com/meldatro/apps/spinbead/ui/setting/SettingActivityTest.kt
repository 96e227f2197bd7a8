/*
 * Drives the Settings screen under Robolectric. It covers the toolbar, the saved speed and bead
 * colour, the colour, language and theme dialogs, the outside links and chooser intents, the
 * version-tap developer switch, and the results the screen ends with. Dialogs are found through
 * ShadowDialog after the main looper is idled. Every screen a test opens is recorded so that
 * @After can close it.
 */
package com.meldatro.apps.spinbead.ui.setting

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Insets
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.color.ColorGridAdapter
import com.afollestad.materialdialogs.color.setPage
import com.afollestad.materialdialogs.color.view.PreviewFrameView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.meldatro.apps.spinbead.R
import com.meldatro.apps.spinbead.ui.purchase.RemoveAdsActivity
import common.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Filled by opened() for every screen a test builds, Remove Ads included.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> ActivityController<T>.opened() = setup().also { screens += it }

    private fun open(): ActivityController<SettingActivity> = Robolectric.buildActivity(SettingActivity::class.java).opened()

    // AppCompat applies a day/night change to every screen not yet destroyed, also to those of earlier tests.
    @After
    fun destroyScreens() = screens.forEach { it.close() }

    /**
     * Idling runs what the click posted, so its dialog is showing. If this click opened no dialog,
     * the latest one from an earlier click is returned. A dialog of another type makes the cast
     * throw ClassCastException.
     */
    private fun click(activity: Activity, id: Int): MaterialDialog? {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MaterialDialog?
    }

    /**
     * Idling afterwards lets any work the button posted run before the test reads the result.
     */
    private fun MaterialDialog.press(button: WhichButton) {
        getActionButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MaterialDialog.titleText() = view.findViewById<TextView>(R.id.md_text_title)!!.text.toString()

    /**
     * Both row helpers need the row already laid out: findViewHolderForAdapterPosition gives null
     * otherwise, and the !! then fails the test.
     */
    private fun MaterialDialog.pick(index: Int) =
        getRecyclerView().findViewHolderForAdapterPosition(index)!!.itemView.performClick()

    private fun MaterialDialog.checked(index: Int) = getRecyclerView().findViewHolderForAdapterPosition(index)!!
        .itemView.findViewById<CompoundButton>(R.id.md_control)!!.isChecked

    /**
     * Depth-first: returns the first view of the type in child order, e.g. the toolbar's up
     * ImageButton, or null when there is none.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            if (child is ViewGroup) child.find(type)?.let { return it }
        }
        return null
    }

    private fun MaterialDialog.swatches() = view.findViewById<RecyclerView>(R.id.colorPresetGrid)!!

    private fun MaterialDialog.selectedSwatch() = (swatches().adapter as ColorGridAdapter).selectedColor()

    /**
     * nextStartedActivity removes the intent it returns, so calls made in a row read the started
     * screens in order. It gives null when none was started.
     */
    private fun nextView(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id)!!.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Unwraps the intent inside the chooser after checking its action and title. The typed
     * getParcelableExtra needs API 33 or later.
     */
    private fun chooser(activity: Activity, id: Int, title: Int): Intent {
        val chooser = nextView(activity, id)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE))
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun opensWithToolbarSavedSpeedAndColourClearOfTheBars() {
        val app = RuntimeEnvironment.getApplication()
        // Opened with the launcher's own intent, whose component must be SettingActivity, so this
        // is the screen the app starts on.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SettingActivity::class.java, launch).opened().get()
        assertEquals(SettingActivity::class.java.name, launch.component!!.className)
        val options = activity.supportActionBar!!.displayOptions
        assertTrue(options and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(0, options and ActionBar.DISPLAY_SHOW_TITLE)
        // 3.0 and white are what the screen shows with nothing saved, as each test starts with
        // empty preferences.
        assertEquals(3.0f, activity.binding().gameSpeedSlider.value)
        assertEquals(activity.getColor(R.color.white), activity.binding().beadColorIv.imageTintList!!.defaultColor)

        val content = activity.binding().contentLayout
        // A 40 px status bar and a 30 px navigation bar must become the content's top and bottom
        // margins, keeping it clear of both.
        content.dispatchApplyWindowInsets(
            WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 40, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 30)).build()
        )
        val margins = content.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(40, margins.topMargin)
        assertEquals(30, margins.bottomMargin)
    }

    @Test
    fun movedSpeedIsSavedAndShownOnReopening() {
        // The second open() builds a new screen, which must read the 7 saved by the first.
        open().get().binding().gameSpeedSlider.value = 7f
        assertEquals(7.0f, open().get().binding().gameSpeedSlider.value)
    }

    @Test
    fun pickedColourIsSavedAndTintsTheBead() {
        // Saved before opening, so the picker must preselect cyan.
        Utils.putInt(RuntimeEnvironment.getApplication(), "BEAD_COLOR", Color.CYAN)
        val activity = open().get()
        val dialog = click(activity, R.id.bead_color_row)!!
        assertEquals(activity.getString(R.string.bead_color_picker_title), dialog.titleText())
        assertEquals(60, dialog.swatches().adapter!!.itemCount)
        assertEquals(Color.CYAN, dialog.selectedSwatch())

        // Position 13 is the swatch the test expects to be red. Tapping it only selects it; the
        // positive button then saves the colour and tints the bead.
        dialog.swatches().findViewHolderForAdapterPosition(13)!!.itemView.performClick()
        assertEquals(Color.RED, dialog.selectedSwatch())
        dialog.press(WhichButton.POSITIVE)
        assertEquals(Color.RED, Utils.getInt(activity, "BEAD_COLOR", 0))
        assertEquals(Color.RED, activity.binding().beadColorIv.imageTintList!!.defaultColor)
    }

    @Test
    fun cancelledColourChangesNothing() {
        val activity = open().get()
        val dialog = click(activity, R.id.bead_color_row)!!
        dialog.swatches().findViewHolderForAdapterPosition(13)!!.itemView.performClick()
        dialog.press(WhichButton.NEGATIVE)
        assertFalse(dialog.isShowing)
        // Still 0, the default, so the negative button wrote nothing.
        assertEquals(0, Utils.getInt(activity, "BEAD_COLOR", 0))
    }

    @Test
    fun customArgbEntryIsSavedAndOneThatIsNoColourIsRefused() {
        val activity = open().get()
        val dialog = click(activity, R.id.bead_color_row)!!
        // Page 1 of the colour dialog holds the hex entry and its preview.
        dialog.setPage(1)
        val entry = dialog.view.findViewById<EditText>(R.id.hexValueView)!!
        val preview = dialog.view.findViewById<PreviewFrameView>(R.id.preview_frame)!!
        // The entry takes what is typed after it is cleared.
        entry.setText("")
        // GG is not hex, so the preview keeps white, the colour shown while nothing is saved.
        entry.setText("GG0000")
        assertEquals(activity.getColor(R.color.white), preview.color)

        // Eight digits are read as ARGB: 80 is half alpha over FF0000 red. toInt() wraps the Long
        // 0x80FF0000 to the negative Int that this colour is as a signed 32-bit value.
        entry.setText("80FF0000")
        assertEquals(0x80FF0000.toInt(), preview.color)
        dialog.press(WhichButton.POSITIVE)
        assertFalse(dialog.isShowing)
        assertEquals(0x80FF0000.toInt(), Utils.getInt(activity, "BEAD_COLOR", 0))
    }

    @Test
    fun anotherLanguageIsSavedEndsTheScreenAndLaterScreensShowIt() {
        val activity = open().get()
        val dialog = click(activity, R.id.language_row)!!
        assertEquals(activity.getString(R.string.language_title), dialog.titleText())
        // With no language saved, the first row starts checked.
        assertTrue(dialog.checked(0))
        val japanese = dialog.getRecyclerView().findViewHolderForAdapterPosition(2)!!.itemView
        // The third row is checked by its label before it is picked.
        assertEquals("日本語", japanese.findViewById<TextView>(R.id.md_title)!!.text.toString())
        dialog.pick(2)
        dialog.press(WhichButton.POSITIVE)

        assertTrue(activity.isFinishing)
        // 5 marks a language change, unlike the 6 that back and up give.
        assertEquals(5, shadowOf(activity).resultCode)
        // A screen opened now takes its locale from LanguageManager.configure(), which finds "ja"
        // saved.
        assertEquals("ja", open().get().resources.configuration.locales[0].language)
    }

    @Test
    fun checkedLanguageOrThemeChangesNothing() {
        val activity = open().get()
        for (row in listOf(R.id.language_row, R.id.theme_row)) {
            val dialog = click(activity, row)!!
            // Row 0 is the checked one in both dialogs, so confirming it must neither save nor
            // finish. "none" as the default proves each key was never written.
            dialog.pick(0)
            dialog.press(WhichButton.POSITIVE)
        }
        assertFalse(activity.isFinishing)
        assertEquals("none", Utils.getString(activity, "LANGUAGE_PREF", "none"))
        assertEquals("none", Utils.getString(activity, "THEME_PREF", "none"))
    }

    @Test
    fun anotherThemeIsSavedAndRecreatesTheScreenInIt() {
        val controller = open()
        val activity = controller.get()
        val dialog = click(activity, R.id.theme_row)!!
        assertTrue(dialog.checked(0))
        // Row 2 is the one the test expects to save "dark".
        dialog.pick(2)
        dialog.press(WhichButton.POSITIVE)

        assertEquals("dark", Utils.getString(activity, "THEME_PREF", ""))
        // The test expects the same controller to hand back the screen AppCompat recreated in
        // night mode.
        val recreated = controller.get()
        assertNotSame(activity, recreated)
        // The view model outlived the recreation, and the reopened dialog checks row 2 again.
        assertEquals("dark", recreated.viewModel().theme)
        val night = recreated.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night)
        assertTrue(click(recreated, R.id.theme_row)!!.checked(2))
    }

    @Test
    fun blogPrivacyMoreAppsAndRatingOpenTheirAddresses() {
        val activity = open().get()
        // Each row must start ACTION_VIEW on its address; nextView reads the started intents one
        // by one.
        mapOf(
            R.id.blog_row to "https://blog.example/",
            R.id.privacy_policy_row to "https://policy.example/privacy",
            R.id.more_apps_row to "https://play.google.com/store/apps/developer?id=Meldatro",
            R.id.rating_row to "https://play.google.com/store/apps/details?id=com.meldatro.apps.spinbead"
        ).forEach { (row, address) ->
            val intent = nextView(activity, row)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
    }

    @Test
    fun reportBugOffersAnEmailToTheContactAddress() {
        val email = chooser(open().get(), R.id.send_email_row, R.string.report_bug_title)
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(listOf("contact@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Spin Bead", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun shareOffersTheAppsNameAndStoreLink() {
        val share = chooser(open().get(), R.id.share_row, R.string.share_content_title)
        assertEquals(
            "Spin Bead\nhttps://play.google.com/store/apps/details?id=com.meldatro.apps.spinbead",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun everyFiftiethVersionTapTogglesDevModeAndAds() {
        val activity = open().get()
        val version = activity.findViewById<View>(R.id.version_row)!!
        // 49 taps leave DEV_MODE off, the 50th turns it and remove_ads on, and 50 more turn both
        // off. The last read defaults to true, so it proves remove_ads was written false rather
        // than removed.
        repeat(49) { version.performClick() }
        assertFalse(Utils.getBoolean(activity, "DEV_MODE", false))
        version.performClick()
        assertTrue(Utils.getBoolean(activity, "DEV_MODE", false))
        assertTrue(Utils.getBoolean(activity, "remove_ads", false))
        assertEquals("dev : true", ShadowToast.getTextOfLatestToast())
        repeat(50) { version.performClick() }
        assertFalse(Utils.getBoolean(activity, "remove_ads", true))
        assertEquals("dev : false", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsOpensItsScreenForAResult() {
        val activity = open().get()
        activity.findViewById<View>(R.id.remove_ads_row)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RemoveAdsActivity::class.java.name, started.intent.component!!.className)

        val removeAds = Robolectric.buildActivity(RemoveAdsActivity::class.java, started.intent).opened().get()
        removeAds.onBackPressed()
        // Hands Remove Ads' result code and data back to Settings by hand. With no assertions
        // after it, the test asks only that handling the result does not throw.
        shadowOf(activity).receiveResult(started.intent, shadowOf(removeAds).resultCode, shadowOf(removeAds).resultIntent)
    }

    @Test
    fun backAndUpEndTheScreenWithResultSix() {
        val back = open().get()
        // Down then up form one tracked back press, which is what ends the screen.
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
        assertEquals(6, shadowOf(back).resultCode)

        val up = open().get()
        // find walks the whole toolbar tree, not just its direct children.
        up.binding().toolbar.find(ImageButton::class.java)!!.performClick()
        assertTrue(up.isFinishing)
        assertEquals(6, shadowOf(up).resultCode)
    }
}
