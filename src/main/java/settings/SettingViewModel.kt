/*
 * Holds the theme name last given to updateTheme, null until then.
 */
package settings

import androidx.lifecycle.ViewModel

/** What the Settings screen keeps across its recreation. */
class SettingViewModel : ViewModel() {
    var theme: String? = null
        private set

    fun updateTheme(theme: String) {
        this.theme = theme
    }
}
