/*
 * Holds one of several small callbacks, chosen by classId, that all share one captured flag and
 * one string. Cases 0 and 5 refresh a tool-panel EditText, and cases 1 to 4 write accessibility
 * semantics. Any other id returns an updated CellDictionaryState. Only that last branch produces a
 * real value; every other case returns Unit, so a caller casts the instance to the function type
 * it needs, as ToolPanelLambda4 does for id 5.
 */
package com.melrorio.xime.ui.keyboard

import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import com.melrorio.xime.settings.CellDictionaryState

class ToolPanelLambda1(
    private val focusWanted: Boolean,
    private val desc: String,
    private val classId: Int,
) : Function1<Any?, Any?> {
    /**
     * Only reorders the arguments; both constructors fill the same fields.
     */
    constructor(desc: String, focusWanted: Boolean, classId: Int) : this(focusWanted, desc, classId)

    override fun invoke(arg: Any?): Any? {
        when (classId) {
            0 -> {
                val edit = arg as EditText
                syncToolPanelEditText(edit, focusWanted, "")
                // DragScrollEditText takes the cursor flag through setCursorWanted. A plain
                // EditText has its cursor visibility written only when it differs from the current
                // value.
                if (edit is DragScrollEditText) {
                    edit.setCursorWanted(focusWanted)
                } else if (edit.isCursorVisible != focusWanted) {
                    edit.isCursorVisible = focusWanted
                }
                // The hint is replaced only when its text changes, so repeated update passes leave
                // an unchanged hint alone.
                if (edit.hint?.toString() != desc) edit.hint = desc
            }
            1 -> {
                val receiver = arg as SemanticsPropertyReceiver
                receiver.selected = focusWanted
                receiver.contentDescription = desc
            }
            2 -> {
                val receiver = arg as SemanticsPropertyReceiver
                receiver.contentDescription = desc
                receiver.selected = focusWanted
            }
            // The spoken description joins the language name, a caps-lock-on note only when
            // focusWanted is true, and tap and long-press instructions.
            3 -> {
                (arg as SemanticsPropertyReceiver).contentDescription =
                    "当前语言：" + desc +
                        (if (focusWanted) "，大写锁定已开启" else "") +
                        "，点按切换，长按选择语言"
            }
            4 -> {
                val receiver = arg as SemanticsPropertyReceiver
                receiver.selected = focusWanted
                receiver.contentDescription = "选择" + desc
            }
            // Unlike case 0, this passes desc rather than an empty string to
            // syncToolPanelEditText.
            5 -> syncToolPanelEditText(arg as EditText, focusWanted, desc)
            else -> {
                // 勾选时加入词库集合，取消时移除
                val state = arg as CellDictionaryState
                val selected = state.selected
                // Returns a copy instead of mutating the state. With focusWanted true, desc is
                // added to selected; with it false, desc is removed, and the collection stays as
                // it was if desc was absent.
                return state.copy(selected = if (focusWanted) selected + desc else selected - desc)
            }
        }
        return Unit
    }
}
