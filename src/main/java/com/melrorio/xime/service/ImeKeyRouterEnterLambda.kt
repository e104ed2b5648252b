package com.melrorio.xime.service

import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterEnterLambda(
    private val router: ImeKeyRouter,
    private val state: InputUIState
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The quick-send form takes a plain newline; otherwise Enter runs the idle action.
        return if (state.showQuickSendForm) {
            // The quick-send branch returns the result of commitText, which types into the form.
            router.service.commitText("\n")
        } else {
            router.service.commitEnter()
            // Unit is returned whatever commitEnter returns.
            Unit
        }
    }
}
