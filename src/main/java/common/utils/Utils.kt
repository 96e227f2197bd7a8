/*
 * Stores the shown code's settings and flags in one private SharedPreferences file named after the
 * package, and starts toasts and store pages. Each put uses apply(), which updates the in-memory
 * values at once and writes to disk later, so a get right after a put already sees the new value.
 */
package common.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast

object Utils {
    private const val STORE_DETAILS = "https://play.google.com/store/apps/details?id="
    private const val STORE_DEVELOPER = "https://play.google.com/store/apps/developer?id=Meldatro"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Like every typed get here, it throws ClassCastException when the key holds a value of
     * another type.
     */
    fun getInt(context: Context, key: String, defaultValue: Int): Int = preferences(context).getInt(key, defaultValue)

    fun putInt(context: Context, key: String, value: Int) = preferences(context).edit().putInt(key, value).apply()

    fun getFloat(context: Context, key: String, defaultValue: Float): Float =
        preferences(context).getFloat(key, defaultValue)

    fun putFloat(context: Context, key: String, value: Float) = preferences(context).edit().putFloat(key, value).apply()

    /**
     * The elvis covers a null from getString, so callers always get a String.
     */
    fun getString(context: Context, key: String, defaultValue: String): String =
        preferences(context).getString(key, defaultValue) ?: defaultValue

    fun putString(context: Context, key: String, value: String) =
        preferences(context).edit().putString(key, value).apply()

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun putBoolean(context: Context, key: String, value: Boolean) =
        preferences(context).edit().putBoolean(key, value).apply()

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Opens this app's page in the store. */
    fun showRating(context: Context) {
        // Throws ActivityNotFoundException when nothing on the device handles the link.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS + context.packageName)))
    }

    /** Opens the store's listing of the maker's apps. */
    fun showMoreApps(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DEVELOPER)))
    }
}
