package com.melrorio.xime.service

import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterEnterLambda(
    private val router: ImeKeyRouter,
    private val state: InputUIState
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The quick-send form takes a plain newline; otherwise Enter runs the idle action.
        return if (state.showQuickSendForm) {
            // The quick-send branch returns the result of submitText with CommitCaret.NONE.
            router.service.submitText("\n", CommitCaret.NONE)
        } else {
            router.performIdleEnter()
            // Unit is returned whatever performIdleEnter returns.
            Unit
        }
    }
}
