/*
 * Turns a stored theme name into AppCompat's default night mode, applying the saved one once for
 * each new context passed to init().
 */
package config

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import common.utils.Utils

/** The app's day/night mode: "default" follows the system, "light" and "dark" force one. */
object ThemeManager {
    private var application: Context? = null

    /** Applies [value] to the app: AppCompat recreates the open screens in it, and so opens the later ones. */
    fun applyTheme(value: String) {
        // Any other name, the default "default" among them, follows the system.
        AppCompatDelegate.setDefaultNightMode(
            when (value) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /** A new application opens its first screen in the saved THEME_PREF. */
    fun init(context: Context) {
        // Identity check: because the application context is passed on every screen, only a new
        // application reapplies the saved mode.
        if (context !== application) {
            application = context
            applyTheme(Utils.getString(context, "THEME_PREF", "default"))
        }
    }
}
