package backpress

/** Handles system back while [isEnabled]. */
abstract class BackPressCallback(var isEnabled: Boolean) {
    abstract fun handleOnBackPressed()
}
