package contracts

import android.content.Intent
import results.ActivityResultData

/** Starts an activity from its intent and gives back its result code and data. */
class StartForResult {
    fun createIntent(input: Intent): Intent = input

    fun parseResult(resultCode: Int, data: Intent?): ActivityResultData = ActivityResultData(resultCode, data)
}
