/*
 * Runs the literal block unconditionally; scope, admission and epoch are ignored.
 */
package com.melrorio.xime.rime

import kotlinx.coroutines.CoroutineScope

internal suspend fun T9InputController.enqueueLiteralBlock(scope: CoroutineScope, admission: Long, epoch: Long, block: suspend () -> Unit) {
    block()
}
