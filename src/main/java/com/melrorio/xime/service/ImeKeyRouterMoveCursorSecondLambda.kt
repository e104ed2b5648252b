/*
 * Suspending action that hands the captured key event to schemaController.moveHardwareCursor,
 * ignoring the scope argument.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterMoveCursorSecondLambda(
    private val router: ImeKeyRouter,
    private val event: KeyEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = router.service
        service.schemaController.moveHardwareCursor(event)
    }
}
