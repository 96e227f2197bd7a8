package results

import android.content.Intent

/** What a started activity gave back. */
class ActivityResultData(val resultCode: Int, private val data: Intent?) {
    fun data(): Intent? = data
}
