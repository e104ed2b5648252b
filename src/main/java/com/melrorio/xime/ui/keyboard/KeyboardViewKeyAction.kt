/*
 * Maps an integer kind to one fixed argument and passes it to a single stored callback that takes
 * Any?, so one class serves strings, a Boolean and a kana action. Several kinds pass the same
 * value and differ only in how a missing callback is handled.
 */
package com.melrorio.xime.ui.keyboard

private class KeyboardViewKeyAction(
    private val kind: Int,
    private val callback: ((Any?) -> Unit)?,
) : () -> Unit {
    // Even-numbered and default kinds expect a callback; the others tolerate a missing one.
    override fun invoke() {
        // Lines using !! throw NullPointerException when callback is null, while lines using ?. do
        // nothing; any kind outside 0 to 28 passes "enter" and also requires a callback.
        when (kind) {
            // Kind 0 passes the Boolean true rather than a string, so the receiver must accept
            // that type.
            0 -> callback!!.invoke(true)
            1 -> callback?.invoke("symbol")
            2 -> callback!!.invoke("symbol")
            3 -> callback?.invoke("symbol")
            4 -> callback!!.invoke("japanese_convert")
            5 -> callback?.invoke("japanese_convert")
            6 -> callback!!.invoke(".")
            7 -> callback?.invoke(".")
            // Kind 8 passes JapaneseKanaAction.Modify itself, while kind 9 passes the string
            // "japanese_modify".
            8 -> callback!!.invoke(JapaneseKanaAction.Modify)
            9 -> callback?.invoke("japanese_modify")
            10 -> callback!!.invoke("key_release")
            11 -> callback?.invoke("enter")
            12 -> callback?.invoke("enter")
            13 -> callback!!.invoke("space")
            14 -> callback?.invoke("space")
            15 -> callback?.invoke("space")
            16 -> callback!!.invoke("clear_composition")
            17 -> callback?.invoke("delete")
            18 -> callback?.invoke("delete")
            19 -> callback!!.invoke("clear_all")
            20 -> callback!!.invoke("undo_clear")
            21 -> callback?.invoke("mode_change")
            22 -> callback?.invoke("mode_change")
            23 -> callback!!.invoke("@")
            24 -> callback?.invoke("@")
            25 -> callback!!.invoke("0")
            26 -> callback?.invoke("0")
            27 -> callback!!.invoke(".")
            28 -> callback?.invoke(".")
            else -> callback!!.invoke("enter")
        }
    }
}
