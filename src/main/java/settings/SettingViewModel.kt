package settings

/** What the Settings screen keeps across its recreation. */
class SettingViewModel {
    var theme: String? = null
        private set

    fun updateTheme(theme: String) {
        this.theme = theme
    }
}
