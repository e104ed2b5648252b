/*
 * Maps an integer kind to a fixed action string and passes it to onAction, so one class can serve
 * many click handlers.
 */
package com.melrorio.xime.ui.keyboard

class InfoPanelClickLambda(private val kind: Int, private val onAction: ((String) -> Unit)?) : () -> Unit {
    override fun invoke() {
        // Kinds 2, 3 and 28 all send "number", and any kind outside 0 to 28 falls to else and
        // sends "symbol".
        when (kind) {
            // Kinds written with !! throw NullPointerException when onAction is null, while those
            // written with ?. do nothing, so kind 3 stays silent where kind 2 throws.
            0 -> onAction!!.invoke("host:edit")
            1 -> onAction!!.invoke("clear_composition")
            2 -> onAction!!.invoke("number")
            3 -> onAction?.invoke("number")
            4 -> onAction!!.invoke("space")
            5 -> onAction?.invoke("space")
            6 -> onAction!!.invoke("symbol")
            7 -> onAction?.invoke("symbol")
            8 -> onAction!!.invoke("abc")
            9 -> onAction?.invoke("abc")
            10 -> onAction!!.invoke("paste_plain")
            11 -> onAction!!.invoke("delete")
            12 -> onAction?.invoke("symbol")
            13 -> onAction!!.invoke("0")
            14 -> onAction?.invoke("0")
            15 -> onAction?.invoke("wa")
            16 -> onAction!!.invoke("ime_switch")
            17 -> onAction?.invoke("ime_switch")
            18 -> onAction?.invoke("delete")
            19 -> onAction!!.invoke("clear_all")
            20 -> onAction!!.invoke("undo_clear")
            21 -> onAction!!.invoke("japanese_right")
            22 -> onAction?.invoke("japanese_right")
            23 -> onAction!!.invoke("space")
            24 -> onAction?.invoke("space")
            25 -> onAction?.invoke("enter")
            26 -> onAction!!.invoke("japanese_left")
            27 -> onAction?.invoke("japanese_left")
            28 -> onAction?.invoke("number")
            else -> onAction!!.invoke("symbol")
        }
    }
}
