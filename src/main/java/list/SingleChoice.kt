package list

import androidx.annotation.ArrayRes
import dialog.AppDialog

/**
 * Shows the items of [res] as a single-choice list with [initialSelection] checked (none when -1);
 * OK hands the checked item to [selection], Cancel hands nothing.
 */
fun AppDialog.singleChoiceItems(
    @ArrayRes res: Int,
    initialSelection: Int = -1,
    selection: (AppDialog, Int, CharSequence) -> Unit
): AppDialog {
    val items = context.resources.getTextArray(res)
    var checked = initialSelection
    builder.setSingleChoiceItems(items, initialSelection) { _, which -> checked = which }
    onPositive {
        if (checked in items.indices) {
            selection(this, checked, items[checked])
        }
        true
    }
    return this
}
