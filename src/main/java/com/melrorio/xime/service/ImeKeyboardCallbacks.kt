package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.KeyboardCallbacks

/** What the keyboard hands back to [service]: its keys, candidates and schema choices. */
internal fun imeKeyboardCallbacks(service: XimeInputMethodService): KeyboardCallbacks =
    KeyboardCallbacks(
        onKeyPress = { key, isShifted ->
            // Keys are dropped while input is not ready.
            if (service.inputReadiness.ticket() != null) service.keyRouter.routeKeyPress(key, isShifted)
        },
        onHideKeyboard = { service.hideKeyboard() },
        onCandidateSelect = { index -> service.keyRouter.selectCandidate(index) },
        onAssociationSelect = { index -> service.keyRouter.selectAssociation(index) },
        onSwitchSchema = { schemaId ->
            if (service.inputReadiness.ticket() != null) service.schemaController.switchSchema(schemaId)
        },
        onShowSettingsEntry = { schemaId -> service.schemaController.openSettings(schemaId) },
        // A plugin's toolbar button opens its tool panel; the panel's actions and results come back here.
        onPluginButton = { button, _ -> service.openToolPanel(button.pluginId, null, button.action.ifEmpty { null }) },
        onToolPanelAction = { action -> service.dispatchToolPanelAction(action) },
        onToolPanelItemClick = { item -> service.commitToolPanelItem(item.text) },
        inputAdmissionTicket = { service.inputReadiness.ticket() },
        // The nine-key keyboard: an open preedit editor sees each key first.
        onT9Digit = { controller, digit ->
            if (service.inputReadiness.ticket() != null &&
                service.keyboardCallbacks.onPreeditKeyInput?.invoke(digit) != true
            ) controller.onDigitPressed(digit)
        },
        onT9Letter = { controller, letter, onKeyAction ->
            if (service.keyboardCallbacks.onPreeditKeyInput?.invoke(letter) != true &&
                !controller.onLetterFlicked(letter)
            ) onKeyAction(letter)
        },
        onT9Syllable = { controller, syllable, _ ->
            controller.firstOptions.firstOrNull { it.pinyin == syllable }?.let { controller.onChoiceSelected(it) }
        },
        onT9CompositionCleared = { service.t9Controller?.reset() },
        t9LeftContext = {
            // Up to 16 characters before the cursor, while nothing is composed outside a secret field.
            if (service.candidateState.value.inputText.isEmpty() && service.t9PartialSegments.isEmpty() &&
                !service.editorSecret
            ) runCatching { service.currentInputConnection?.getTextBeforeCursor(16, 0)?.toString() }.getOrNull()
            else null
        },
    )
