/*
 * Logs debug text under one tag, formatting only when args are given.
 */
package log

import android.util.Log

object Logger {
    private const val TAG = "SpinBead"

    fun debug(format: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) format else String.format(format, *args))
    }
}
