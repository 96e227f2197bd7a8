/*
 * Reads and writes LANGUAGE_PREF through Utils with the context given to init(). init() must run
 * first, because the lateinit context throws otherwise. getLanguage always gives one of the
 * offered modes, while configure only forces a locale once one is saved.
 */
package config

import android.content.Context
import android.content.res.Configuration
import com.meldatro.apps.spinbead.R
import common.utils.Utils
import java.util.Locale

/** The app's language, one of R.array.language_modes, which every screen opened after takes. */
object LanguageManager {
    private const val LANGUAGE_PREF = "LANGUAGE_PREF"

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    /** The saved language, else the system's when the app offers it, else the first offered. */
    fun getLanguage(): String {
        val modes = context.resources.getStringArray(R.array.language_modes)
        // For example, with modes en and ja, nothing saved and a French system, both the empty
        // value and fr miss, so en is returned.
        return Utils.getString(context, LANGUAGE_PREF, "").takeIf { it in modes }
            ?: Locale.getDefault().language.takeIf { it in modes }
            ?: modes[0]
    }

    fun setLanguage(value: String) {
        Utils.putString(context, LANGUAGE_PREF, value)
    }

    /** What a screen's configuration takes from the saved language: nothing while none is saved. */
    fun configure(): Configuration {
        val language = Utils.getString(context, LANGUAGE_PREF, "").ifEmpty { return Configuration() }
        return Configuration().apply { setLocale(Locale.forLanguageTag(language)) }
    }
}
