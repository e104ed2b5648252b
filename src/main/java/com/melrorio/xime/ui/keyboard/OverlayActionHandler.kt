/*
 * Handlers for overlays, secondary panels and schema pickers, each turning a String action into a
 * view-model navigation call or a callback. OverlayActionHandler dispatches by value: a "text:"
 * payload is committed as text, "clipboard" opens the clipboard overlay, and anything else becomes
 * a toolbar editing action. The schema switchers call the switch callback and then close the
 * overlay. The "?123" key commits typed text, enters the number panel and then sends
 * clear_composition as a key press.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.viewmodel.KeyboardViewModel

internal class OverlayActionHandler(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val keyVal = action as String
        // Checked before "clipboard", so "text:clipboard" commits the word "clipboard";
        // removePrefix strips one leading prefix only, so "text:text:x" commits "text:x".
        if (keyVal.startsWith("text:")) {
            callbacks.onCommitText?.invoke(keyVal.removePrefix("text:"))
            return
        }
        if (keyVal == "clipboard") {
            model.showOverlay(OverlayRoute.Clipboard(0))
            return
        }
        // Every other value, including an empty string, goes here; with no toolbar callback set
        // the action is dropped.
        callbacks.onToolbarEditingAction?.invoke(keyVal)
    }
}

private class TextKeyboardKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val keyVal = action as String
        when (keyVal) {
            "symbol" -> model.showOverlay(OverlayRoute.Symbol)
            "abc" -> model.returnToTextKeyboard()
            "emoji" -> model.showOverlay(OverlayRoute.Emoji)
            else -> callbacks.onKeyPress(keyVal, false)
        }
    }
}

private class SchemaSwitchAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val schemaId = action as String
        callbacks.onSwitchSchema?.invoke(schemaId)
        // The overlay closes even when onSwitchSchema is null and no switch happens.
        model.closeOverlay()
    }
}

private class LayoutSchemaSwitchAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val schemaId = action as String
        // Falls back to the plain schema switch when no layout-specific one is set
        val switchSchema = callbacks.onSwitchSchemaForLayout ?: callbacks.onSwitchSchema
        switchSchema?.invoke(schemaId)
        // As in SchemaSwitchAction, the overlay closes whether or not any switch callback ran.
        model.closeOverlay()
    }
}

internal class NumberPanelKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val keyVal = action as String
        when (keyVal) {
            "number" -> model.enterPanel(PanelType.NUMBER)
            "symbol" -> model.showOverlay(OverlayRoute.Symbol)
            "abc" -> model.returnToTextKeyboard()
            "emoji" -> model.showOverlay(OverlayRoute.Emoji)
            else -> callbacks.onKeyPress(keyVal, false)
        }
    }
}

private class QuickNumberKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val keyVal = action as String
        when (keyVal) {
            "abc" -> model.returnToTextKeyboard()
            "?123" -> {
                callbacks.onCommitTypedBeforeModeChange?.invoke()
                model.enterPanel(PanelType.NUMBER)
                // Sent after the panel change, as an ordinary key press with shift off.
                callbacks.onKeyPress("clear_composition", false)
            }
            else -> callbacks.onKeyPress(keyVal, false)
        }
    }
}
