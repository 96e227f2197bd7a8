package backpress

import android.app.Activity

/** Hands system back to the newest enabled callback of its screen. */
class BackPressDispatcher {
    private val callbacks = mutableListOf<BackPressCallback>()

    /** Adds [callback] for the life of [owner], the screen that owns this dispatcher. */
    fun addCallback(owner: Activity, callback: BackPressCallback) {
        callbacks += callback
    }

    /** Returns false when no callback took the back press. */
    fun onBackPressed(): Boolean {
        val callback = callbacks.lastOrNull { it.isEnabled } ?: return false
        callback.handleOnBackPressed()
        return true
    }
}
