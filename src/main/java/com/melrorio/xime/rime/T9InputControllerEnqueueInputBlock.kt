/*
 * Runs the block only while accepts holds for this admission and epoch; otherwise it silently does
 * nothing.
 */
package com.melrorio.xime.rime

import kotlinx.coroutines.CoroutineScope

internal suspend fun T9InputController.enqueueInputBlock(scope: CoroutineScope, admission: Long, epoch: Long, block: suspend (CoroutineScope, Long, Long) -> Unit) {
    if (accepts(admission, epoch)) block(scope, admission, epoch)
}
