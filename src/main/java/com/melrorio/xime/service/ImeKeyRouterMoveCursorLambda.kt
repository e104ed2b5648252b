/*
 * Suspending action that passes the captured key event to the schema controller's
 * moveHardwareCursor; the scope is unused.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterMoveCursorLambda(
    private val router: ImeKeyRouter,
    private val event: KeyEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = router.service
        service.schemaController.moveHardwareCursor(event)
    }
}
