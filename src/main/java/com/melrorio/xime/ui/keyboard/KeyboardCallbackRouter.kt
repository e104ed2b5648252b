/*
 * Routes one untyped UI event to one of the handlers on KeyboardCallbacks, with the branch fixed
 * by the integer given at construction, so a single Function1 class can serve many different event
 * sources. Each branch casts the argument to the type it expects, so pairing an id with the wrong
 * argument type fails at the cast. Calls to nullable handlers do nothing when the handler is null.
 * Cases 4 and 11 also call onKeyPress directly.
 */
package com.melrorio.xime.ui.keyboard

/**
 * Forwards the received value to the [KeyboardCallbacks] callback selected by [classId].
 */
internal class KeyboardCallbackRouter(private val callbacks: KeyboardCallbacks, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Any id outside 0 to 19 falls to the else branch, which treats the argument like id 0, as
        // a form focus flag.
        when (classId) {
            0 -> {
                val value = p1 as Boolean
                callbacks.onQuickSendFormFocusChange?.invoke(value)
            }
            1 -> {
                val value = p1 as Float
                callbacks.onFloatingKeyboardRotate?.invoke(value)
            }
            2 -> {
                val action = p1 as JapaneseKanaAction
                callbacks.onJapaneseKanaAction?.invoke(action)
            }
            3 -> {
                val image = p1 as com.melrorio.xime.clipboard.ClipboardImage
                // The record-committed notice runs first, and it runs even when
                // onClipboardImageSelect is null.
                callbacks.onClipboardRecordCommitted?.invoke()
                callbacks.onClipboardImageSelect?.invoke(image)
            }
            4 -> {
                val keyName = p1 as String
                // "select_reset" skips only the press-down notice. It still reaches
                // onToolbarEditingAction through the else branch below. For example, "copy"
                // triggers onKeyPressDown("copy") and then onToolbarEditingAction("copy").
                if (keyName != "select_reset") callbacks.onKeyPressDown?.invoke(keyName)
                // Only "delete" and "enter" become key presses instead of toolbar actions, and
                // they have already fired onKeyPressDown above.
                when (keyName) {
                    "delete" -> callbacks.onKeyPress("delete", false)
                    "enter" -> callbacks.onKeyPress("enter", false)
                    else -> callbacks.onToolbarEditingAction?.invoke(keyName)
                }
            }
            5 -> {
                val text = p1 as String
                callbacks.onReviewOcrText?.invoke(text)
            }
            6 -> {
                val text = p1 as String
                callbacks.onCommitText?.invoke(text)
            }
            7 -> {
                val value = p1 as String
                callbacks.onToolPanelAction?.invoke(value)
            }
            8 -> {
                val item = p1 as com.melrorio.xime.plugin.core.api.PluginResultItem
                callbacks.onToolPanelItemClick?.invoke(item)
            }
            9 -> {
                val value = p1 as String
                callbacks.onClipboardSearchSelect?.invoke(value)
            }
            10 -> {
                val image = p1 as com.melrorio.xime.clipboard.ClipboardImage
                callbacks.onClipboardSearchImageSelect?.invoke(image)
            }
            11 -> {
                val action = p1 as String
                // Exactly three action names go to onKeyPress. Any other string, such as a typed
                // symbol, is committed as text.
                when (action) {
                    "undo_clear", "delete", "clear_all" -> callbacks.onKeyPress(action, false)
                    else -> callbacks.onCommitText?.invoke(action)
                }
            }
            12 -> {
                val value = p1 as String
                // onCommitExactText takes priority, and the value goes through onCommitText only
                // when it is null.
                val exact = callbacks.onCommitExactText
                if (exact != null) {
                    exact.invoke(value)
                } else {
                    callbacks.onCommitText?.invoke(value)
                }
            }
            13 -> {
                val value = p1 as Boolean
                callbacks.onQuickSendCodeFocusChange?.invoke(value)
            }
            14 -> {
                val hasFocus = p1 as Boolean
                // Only gaining focus acts, by sending the fixed string "preedit_cursor:0". Losing
                // focus does nothing.
                if (hasFocus) callbacks.onPreeditCursorMove?.invoke("preedit_cursor:0")
            }
            15 -> {
                val value = p1 as Boolean
                callbacks.onToolPanelFocusChange?.invoke(value)
            }
            16 -> {
                val value = p1 as String
                callbacks.onToolPanelTextChange?.invoke(value)
            }
            17 -> {
                val value = p1 as Boolean
                callbacks.onToolPanelFocusChange?.invoke(value)
            }
            18 -> {
                val value = p1 as Boolean
                callbacks.onToolPanelFocusChange?.invoke(value)
            }
            19 -> {
                val value = p1 as String
                callbacks.onKeyPressDown?.invoke(value)
            }
            else -> {
                val value = p1 as Boolean
                callbacks.onQuickSendFormFocusChange?.invoke(value)
            }
        }
        // Every branch ends here, so the result is always Unit, as Function1<Any?, Any?> requires.
        return Unit
    }
}
