/*
 * Runs when a symbol reset is confirmed. It closes the dialog first. For a side-symbol target, it
 * only calls the stored callback. Otherwise it marks the reset as in progress and builds a map of
 * default swipe symbols, whose keys are prefixed with "up." or "down.". It then hands that map,
 * the captured settings and the letter and reset states to resetLetters in a coroutine on the
 * given scope.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FourteenKeySymbols
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class QwertySymbolResetAction(
    private val sideTarget: SideSymbolTarget?,
    private val dismissState: MutableState<Boolean>,
    private val callbackState: MutableState<(() -> Unit)?>,
    private val fourteenKey: Boolean,
    private val layout: CustomKeyboardLayout?,
    private val variant: CornerVariant,
    private val scope: CoroutineScope,
    private val resettingState: MutableState<Boolean>,
    private val customState: MutableState<Boolean>,
    private val context: Context,
    private val lettersState: MutableState<Map<String, String>?>,
    private val resetState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is dismissed in both branches, before any reset work starts.
        dismissState.value = false
        if (sideTarget != null) {
            // If no callback is stored, the side-target branch does nothing beyond dismissing.
            callbackState.value?.invoke()
        } else {
            // This is set before the coroutine is launched, so it is already true while
            // resetLetters runs.
            resettingState.value = true
            // The settings are copied into locals at click time, so the coroutine works with these
            // values even if customState changes afterwards.
            val isCustom = customState.value
            val fourteen = fourteenKey
            val capturedLayout = layout
            val capturedVariant = variant
            // Custom keyboards and explicit layouts reset to an empty map. Otherwise the built-in
            // defaults are used, for example up entry q→1 becomes "up.q"→1.
            val resetTo = if (isCustom || capturedLayout != null) emptyMap() else buildMap {
                val up = if (fourteen) {
                    FourteenKeySymbols.up
                } else {
                    QwertySwipeSymbols.up(false, capturedVariant)
                }
                up.forEach { (k, v) -> put("up.$k", v) }
                val down = if (fourteen) {
                    FourteenKeySymbols.down
                } else {
                    QwertySwipeSymbols.down(false, capturedVariant)
                }
                down.forEach { (k, v) -> put("down.$k", v) }
            }
            scope.launch {
                resetLetters(
                    fourteen = fourteen,
                    context = context,
                    resetTo = resetTo,
                    layout = capturedLayout,
                    isCustom = isCustom,
                    variant = capturedVariant,
                    lettersState = lettersState,
                    resetState = resetState,
                    resettingState = resettingState,
                )
            }
        }
    }
}
