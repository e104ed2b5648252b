/*
 * Serializes pin writes behind a mutex, and each write holds the lock until ready completes, so no
 * write runs early; failureHandler passes uncaught failures to onFailure.
 */
package com.melrorio.xime.clipboard

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Applies pin changes one at a time, each only after [ready] has completed. */
class ClipboardPinWriter(
    private val scope: CoroutineScope,
    private val write: suspend (Long, Boolean) -> Unit,
    onFailure: (Throwable) -> Unit,
) {
    private val mutex = Mutex()
    val ready = CompletableDeferred<Unit>()
    private val failureHandler = CoroutineExceptionHandler { _, e -> onFailure(e) }

    fun set(id: Long, pinned: Boolean) {
        scope.launch(failureHandler) {
            mutex.withLock {
                // Waiting here while holding the lock keeps later writes queued behind this one
                // until ready completes.
                ready.await()
                write(id, pinned)
            }
        }
    }
}
