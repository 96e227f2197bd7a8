package dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

/** A dialog over the platform's AlertDialog, filled by its builder calls and the choosers. */
class AppDialog(val context: Context) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
    private val positiveActions = mutableListOf<() -> Boolean>()
    private var positiveClick: ((AppDialog) -> Unit)? = null

    fun title(@StringRes res: Int) {
        builder.setTitle(res)
    }

    fun positiveButton(@StringRes res: Int, click: ((AppDialog) -> Unit)? = null) {
        builder.setPositiveButton(res, null)
        positiveClick = click
    }

    fun negativeButton(@StringRes res: Int) {
        builder.setNegativeButton(res, null)
    }

    /** Runs [action] when OK is pressed; an action that answers false keeps the dialog open. */
    fun onPositive(action: () -> Boolean) {
        positiveActions += action
    }

    fun show() {
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            if (positiveActions.all { it() }) {
                positiveClick?.invoke(this)
                dialog.dismiss()
            }
        }
    }
}
