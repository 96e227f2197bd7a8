package config

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import common.utils.Utils

/** The app's day/night mode: "default" follows the system, "light" and "dark" force one. */
object ThemeManager {
    private var application: Context? = null
    private var theme: String? = null
    private val screens = mutableListOf<Activity>()

    /** Applies [value] to the app: the open screens are recreated in it, and so open the later ones. */
    fun applyTheme(value: String) {
        theme = value
        screens.toList().forEach { it.recreate() }
    }

    /** [config] in the applied mode; before any is applied in this process, the saved THEME_PREF. */
    fun configure(context: Context, config: Configuration): Configuration {
        val app = context.applicationContext
        // A new application starts with no theme applied and no screen open.
        if (app !== application) {
            application = app
            theme = null
            screens.clear()
        }
        val night = when (theme ?: Utils.getString(context, "THEME_PREF", "default")) {
            "light" -> Configuration.UI_MODE_NIGHT_NO
            "dark" -> Configuration.UI_MODE_NIGHT_YES
            else -> return config
        }
        return Configuration(config).apply { uiMode = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or night }
    }

    fun track(activity: Activity) {
        screens += activity
    }

    fun untrack(activity: Activity) {
        screens -= activity
    }
}
