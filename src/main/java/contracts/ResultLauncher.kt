package contracts

import android.app.Activity
import android.content.Intent
import results.ActivityResultData

/** Starts activities for a result under [requestCode] and hands each result to [callback]. */
class ResultLauncher(
    private val activity: Activity,
    val requestCode: Int,
    private val contract: StartForResult,
    private val callback: (ActivityResultData) -> Unit
) {
    @Suppress("DEPRECATION")
    fun launch(input: Intent) {
        activity.startActivityForResult(contract.createIntent(input), requestCode)
    }

    fun deliver(resultCode: Int, data: Intent?) {
        callback(contract.parseResult(resultCode, data))
    }
}
