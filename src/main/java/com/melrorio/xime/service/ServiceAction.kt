/*
 * One function object whose `invoke` branches on `kind` to store a pending voice action, read
 * session data or call a service method. The return type is `Any?`, so callers must cast the
 * result.
 */
package com.melrorio.xime.service

/**
 * Small service callbacks, selected by [kind].
 */
private class ServiceAction(
    private val service: XimeInputMethodService,
    private val kind: Int,
) : () -> Any? {
    /**
     * Any `kind` outside 0–7 returns the voice keyboard languages.
     */
    override fun invoke(): Any? = when (kind) {
        // Both this branch and branch 7 only store an action and return Unit; they differ only in
        // the code they pass.
        0 -> {
            service.pendingVoiceAction = VoiceActionLambda(service, 23)
            Unit
        }
        1 -> service.editorConnection()
        2 -> service.uiState.value.inputSessionId
        // The text is returned only while the composition is active, and null otherwise.
        3 -> service.inlineComposition.text?.takeIf { service.inlineComposition.active }
        // `inlineComposition` is read whenever it is active, and only then.
        4 ->
            !service.uiState.value.inputTarget.isInternal &&
                !service.editorSecret && !service.isTerminalEditor() &&
                (!service.inlineComposition.active ||
                    service.inlineComposition.caret == service.inlineComposition.text?.length)
        5 -> service.endComposingInputBox()
        6 -> service.openPendingKeyboardPanel()
        7 -> {
            service.pendingVoiceAction = VoiceActionLambda(service, 27)
            Unit
        }
        else -> service.uiState.value.voiceKeyboardLanguages
    }
}
