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
    )
