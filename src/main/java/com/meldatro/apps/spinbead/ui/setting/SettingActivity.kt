/*
 * Builds the settings screen, whose rows call public onClick handlers. Most choices are saved
 * straight to preferences through Utils under fixed keys: "BEAD_COLOR", "DEFAULT_GAME_SPEED",
 * "THEME_PREF", "DEV_MODE" and "remove_ads". Each picker dialog reads the stored value to set its
 * initial selection and writes the new value only when the choice differs. A language change
 * finishes the screen with result code 5, while back and up finish it with code 6. Theme changes
 * stay on this screen and go to both the view model and ThemeManager. The remove-ads screen is
 * opened through an activity-result launcher.
 */
package com.meldatro.apps.spinbead.ui.setting

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import base.BaseActivity
import binding.SettingBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.meldatro.apps.spinbead.R
import com.meldatro.apps.spinbead.ui.purchase.RemoveAdsActivity
import common.utils.Utils
import config.LanguageManager
import config.ThemeManager
import log.Logger
import settings.SettingViewModel
import views.setTintColor

class SettingActivity : BaseActivity<SettingBinding, SettingViewModel>(
    R.layout.activity_setting,
    SettingViewModel::class
) {

    /**
     * Kept in memory only, so the count starts again at zero whenever the activity is recreated.
     */
    var tapCount = 0

    /**
     * Shared by system back and toolbar up, so both end the screen with result code 6 and an empty
     * Intent.
     */
    val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(6, Intent())
            finish()
        }
    }

    /**
     * Registered in a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. Results arrive in dispatchActivityResult.
     */
    val removeAdsLauncher =
        registerForActivityResult(StartActivityForResult(), ::dispatchActivityResult)

    private fun setupViews() {
        with(binding()) {
            // Keeps the content clear of the system bars and cutout; see applyWindowInsets below.
            ViewCompat.setOnApplyWindowInsetsListener(contentLayout) { view, insets -> view.applyWindowInsets(insets) }
        }
        setupToolbar()
        // The slider and the color preview are both filled in from stored preferences every time
        // the screen is built.
        bindGameSpeed()
        bindBeadColor()
    }

    private fun setupObservers() {}

    private fun setupData() {}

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
        onBackPressedDispatcher.addCallback(this, backCallback)

        setupData()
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

    fun onClickBeadColor(view: View) {
        // The stored color, or the white resource if none is stored, becomes the dialog's initial
        // selection.
        val beadColor = Utils.getInt(this, "BEAD_COLOR", ContextCompat.getColor(this, R.color.white))
        // The palette order is the order shown in the grid. Because allowCustomArgb is set, the
        // user can also pick colors outside this list, alpha included.
        val colorPalette = intArrayOf(
            Color.BLACK,
            Color.WHITE,
            Color.DKGRAY,
            Color.GRAY,
            ContextCompat.getColor(this, R.color.white),
            ContextCompat.getColor(this, R.color.material_100),
            ContextCompat.getColor(this, R.color.material_300),
            ContextCompat.getColor(this, R.color.material_500),
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.LTGRAY,
            Color.MAGENTA,
            Color.RED,
            Color.YELLOW,
            ContextCompat.getColor(this, R.color.pastel_100),
            ContextCompat.getColor(this, R.color.pastel_200),
            ContextCompat.getColor(this, R.color.pastel_300),
            ContextCompat.getColor(this, R.color.pastel_400),
            ContextCompat.getColor(this, R.color.pastel_500),
            ContextCompat.getColor(this, R.color.pastel_600),
            ContextCompat.getColor(this, R.color.pastel_700),
            ContextCompat.getColor(this, R.color.pastel_800),
            ContextCompat.getColor(this, R.color.pastel_900),
            ContextCompat.getColor(this, R.color.shock_100),
            ContextCompat.getColor(this, R.color.shock_200),
            ContextCompat.getColor(this, R.color.shock_300),
            ContextCompat.getColor(this, R.color.shock_400),
            ContextCompat.getColor(this, R.color.shock_500),
            ContextCompat.getColor(this, R.color.shock_600),
            ContextCompat.getColor(this, R.color.shock_700),
            ContextCompat.getColor(this, R.color.shock_800),
            ContextCompat.getColor(this, R.color.shock_900),
            ContextCompat.getColor(this, R.color.google_100),
            ContextCompat.getColor(this, R.color.google_200),
            ContextCompat.getColor(this, R.color.google_300),
            ContextCompat.getColor(this, R.color.google_400),
            ContextCompat.getColor(this, R.color.google_500),
            ContextCompat.getColor(this, R.color.google_600),
            ContextCompat.getColor(this, R.color.google_700),
            ContextCompat.getColor(this, R.color.google_800),
            ContextCompat.getColor(this, R.color.google_900),
            ContextCompat.getColor(this, R.color.azulc_100),
            ContextCompat.getColor(this, R.color.azulc_200),
            ContextCompat.getColor(this, R.color.azulc_300),
            ContextCompat.getColor(this, R.color.azulc_400),
            ContextCompat.getColor(this, R.color.azulc_500),
            ContextCompat.getColor(this, R.color.azulc_600),
            ContextCompat.getColor(this, R.color.azulc_700),
            ContextCompat.getColor(this, R.color.azulc_800),
            ContextCompat.getColor(this, R.color.azulc_900),
            ContextCompat.getColor(this, R.color.brangus_100),
            ContextCompat.getColor(this, R.color.brangus_200),
            ContextCompat.getColor(this, R.color.brangus_300),
            ContextCompat.getColor(this, R.color.brangus_400),
            ContextCompat.getColor(this, R.color.brangus_500),
            ContextCompat.getColor(this, R.color.brangus_600),
            ContextCompat.getColor(this, R.color.brangus_700),
            ContextCompat.getColor(this, R.color.brangus_800),
            ContextCompat.getColor(this, R.color.brangus_900)
        )
        val dialog = MaterialDialog(this).apply {
            title(R.string.bead_color_picker_title)
            // With the library's default waitForPositiveButton, the selection callback runs only
            // when OK is pressed, so Cancel leaves the stored color unchanged.
            colorChooser(
                colorPalette, initialSelection = beadColor, allowCustomArgb = true, showAlphaSelector = true,
            ) { dialog, color ->
                onBeadColorPicked(dialog, color)
            }

            positiveButton(android.R.string.ok)
            negativeButton(android.R.string.cancel)
        }
        dialog.show()
    }

    /**
     * Saves the color and tints the preview at once, so the screen matches the preference without
     * a reload.
     */
    private fun onBeadColorPicked(dialog: MaterialDialog, color: Int) {
        Utils.putInt(this, "BEAD_COLOR", color)
        with(binding().beadColorIv) {
            setTintColor(color)
        }
    }

    fun onClickBlog(view: View) {
        val url = Uri.parse("https://blog.example/")
        // If no installed app can handle ACTION_VIEW for this link, startActivity throws
        // ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_VIEW, url))
    }

    fun onClickLanguage(view: View) {
        // language_modes holds the stored values and language_entries holds the labels shown. They
        // are matched by index, so both arrays must keep the same order and length.
        val inflateRes = R.array.language_modes
        val dropDownRes = android.R.layout.simple_spinner_item

        val adapter = ArrayAdapter.createFromResource(this, inflateRes, dropDownRes)
        // getPosition returns -1 when the current language is missing from language_modes, so no
        // item starts selected.
        val position = adapter.getPosition(LanguageManager.getLanguage())

        val dialog = MaterialDialog(this).apply {
            title(R.string.language_title)
            listItemsSingleChoice(
                R.array.language_entries,
                initialSelection = position,
            ) { dialog, index, language ->
                onLanguagePicked(position, adapter, dialog, index, language)
            }

            positiveButton(android.R.string.ok) { dialog ->
                // do nothing.
            }
            negativeButton(android.R.string.cancel)
        }
        dialog.show()
    }

    /**
     * Runs after OK is pressed. It compares the picked index with the index that was selected when
     * the dialog opened, so picking the current language does nothing. For example, position 0 and
     * index 2 store adapter item 2.
     */
    private fun onLanguagePicked(
        position: Int,
        adapter: ArrayAdapter<*>,
        dialog: MaterialDialog,
        index: Int,
        language: CharSequence
    ) {
        Logger.debug("index : %d, text : %s", index, language)
        if (position == index) {
            return
        }
        val languageValue = adapter.getItem(index).toString()
        LanguageManager.setLanguage(languageValue)
        Logger.debug("language : " + LanguageManager.getLanguage())

        // Result code 5 is returned only here, after a language change, and is different from the
        // back code 6.
        setResult(5, Intent())
        finish()
        // Passing zero for both animations removes the closing transition.
        overridePendingTransition(0, 0)
    }


    fun onClickMoreApps(view: View) {
        Utils.showMoreApps(this)
    }

    fun onClickPrivacyPolicy(view: View) {
        val url = Uri.parse("https://policy.example/privacy")
        startActivity(Intent(Intent.ACTION_VIEW, url))
    }

    fun onClickRating(view: View) {
        Utils.showRating(this)
    }

    fun onClickRemoveAds(view: View) {
        val intent = Intent(this, RemoveAdsActivity::class.java)
        removeAdsLauncher.launch(intent)
    }

    fun onClickSendEmail(view: View) {
        val to = arrayOf("contact@mail.example")
        // The address goes in as an array because EXTRA_EMAIL expects String[]. The app name is
        // the subject, and the chooser lets the user pick the sending app.
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, to)
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
            )
            type = "text/csv"
        }
        startActivity(Intent.createChooser(intent, getString(R.string.report_bug_title)))
    }

    fun onClickShare(view: View) {
        // The shared text is the app name, a newline, then the store details link ending in this
        // app's package name.
        val text = (StringBuffer()
            .append(getString(R.string.app_name)).append("\n")
            .append("https://play.google.com/store/apps/details?id=").append(packageName))

        val intent = Intent(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            putExtra(Intent.EXTRA_TEXT, text.toString())
            type = "text/plain"
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_content_title)))
    }

    fun onClickTheme(view: View) {
        val inflateRes = R.array.theme_modes
        val dropDownRes = android.R.layout.simple_spinner_item

        val adapter = ArrayAdapter.createFromResource(this, inflateRes, dropDownRes)
        // A missing preference falls back to "default". As with languages, theme_modes and
        // theme_entries must line up index by index.
        val position = adapter.getPosition(Utils.getString(this, "THEME_PREF", "default"),)

        val dialog = MaterialDialog(this).apply {
            title(R.string.theme_title)
            listItemsSingleChoice(
                R.array.theme_entries,
                initialSelection = position,
            ) { dialog, index, theme ->
                onThemePicked(position, adapter, this, dialog, index, theme)
            }

            positiveButton(android.R.string.ok) { dialog ->
                // do nothing.
            }
            negativeButton(android.R.string.cancel)
        }
        dialog.show()
    }

    /**
     * Only a changed index is acted on. The value is saved first, then given to the view model,
     * and then to ThemeManager.applyTheme, so the preference already holds the new theme when it
     * is applied.
     */
    private fun onThemePicked(
        position: Int,
        adapter: ArrayAdapter<*>,
        themeDialog: MaterialDialog,
        dialog: MaterialDialog,
        index: Int,
        theme: CharSequence
    ) {
        Logger.debug("index : %d, text : %s", index, theme)
        if (position == index) {
            return
        }
        val themeValue = adapter.getItem(index).toString()
        Utils.putString(themeDialog.context, "THEME_PREF", themeValue)
        Logger.debug("theme : $themeValue")

        viewModel().updateTheme(themeValue)
        ThemeManager.applyTheme(themeValue)
    }


    fun onClickVersion(view: View) {
        tapCount++
        // Every 50th tap toggles developer mode and the ad-free flag.
        if (tapCount % 50 == 0) {
            val isDevMode = Utils.getBoolean(this, "DEV_MODE", false)
            Utils.putBoolean(this, "DEV_MODE", !isDevMode)
            Utils.putBoolean(this, "remove_ads", !Utils.getBoolean(this, "remove_ads", false))
            Utils.showToast(this, "dev : ${!isDevMode}")
        }
    }

    private fun dispatchActivityResult(result: ActivityResult) {
        result.data
    }

    private fun bindGameSpeed() {
        // The stored speed defaults to 3.0 and must lie inside the slider's range, or the Slider
        // rejects it.
        val defaultSpeed = Utils.getFloat(this, "DEFAULT_GAME_SPEED", 3.0f)
        with(binding().gameSpeedSlider) {
            value = defaultSpeed
            // The listener is added after the initial value is set, so restoring the value is not
            // written back. Later changes are saved whether or not fromUser is true.
            addOnChangeListener { slider, value, fromUser ->

                Logger.debug("value : %f, percent : %f", value, 1.0f - (value / 100.0f))

                Utils.putFloat(this@SettingActivity, "DEFAULT_GAME_SPEED", value)
            }
        }
    }

    private fun bindBeadColor() {
        // Uses the same key and white default as onClickBeadColor, so the preview and the picker
        // start from the same color.
        val beadColor = Utils.getInt(this, "BEAD_COLOR", ContextCompat.getColor(this, R.color.white))
        with(binding().beadColorIv) {
            setTintColor(beadColor)
        }
    }

    private companion object {
        /**
         * Uses the combined status-bar, navigation-bar and cutout insets as margins. The cast
         * fails if the parent's layout params are not MarginLayoutParams.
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
