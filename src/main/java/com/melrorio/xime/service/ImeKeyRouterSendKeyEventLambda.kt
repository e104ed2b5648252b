/*
 * Suspending action that sends the captured key event, then its ACTION_UP copy, through the
 * current input connection.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterSendKeyEventLambda(
    private val router: ImeKeyRouter,
    private val event: KeyEvent
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        // Yields null without an input connection, otherwise the second sendKeyEvent result; the
        // first result is dropped.
        return router.service.currentInputConnection?.let { ic ->
            ic.sendKeyEvent(event)
            ic.sendKeyEvent(KeyEvent.changeAction(event, KeyEvent.ACTION_UP))
        }
    }
}
