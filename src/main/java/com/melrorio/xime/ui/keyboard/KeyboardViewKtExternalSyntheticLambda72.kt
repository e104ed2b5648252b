/*
 * Runs one of three confirmations chosen by variant: turning on incognito through
 * SettingsPreferences, or recording consent in a preferences file. The secondary constructor fixes
 * variant 0 and takes state before onClose.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.SettingsPreferences

class KeyboardViewKtExternalSyntheticLambda72(val context: Context, val onClose: (() -> Unit)?, val state: MutableState<Any?>, val variant: Int) : () -> Unit {

    constructor(context: Context, state: MutableState<Any?>, onClose: (() -> Unit)?) : this(context, onClose, state, 0)

    override fun invoke() {
        when (variant) {
            0 -> {
                // Variant 0 calls onClose before changing state. Variants 1 and 2 call it last and
                // require it to be non-null, throwing otherwise.
                onClose?.invoke()
                state.value = false
                SettingsPreferences.setIncognito(context, true)
            }
            1 -> {
                // Mode 0 opens a private preferences file. apply() updates memory at once and
                // writes to disk in the background, so the value is readable immediately after
                // this line.
                context.getSharedPreferences("dict_contribute", 0).edit().putBoolean("consent", true).apply()
                state.value = null
                onClose!!.invoke()
            }
            else -> {
                context.getSharedPreferences("handwriting_contribute", 0).edit().putString("accepted_license", "CC0-1.0").apply()
                state.value = null
                onClose!!.invoke()
            }
        }
    }
}
