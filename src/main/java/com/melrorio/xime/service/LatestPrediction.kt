package com.melrorio.xime.service

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * The one prediction wanted now. Each request or [invalidate] starts a new [generation]; a result
 * reaches [onResult] (on the main thread) only while the generation it was asked in is still the
 * latest. [pendingGeneration] names the request under way (0 when none); [transition] is on from
 * a commit until its prediction is shown or dropped.
 */
class LatestPrediction(
    val scope: CoroutineScope,
    private val predict: suspend (String) -> List<String>,
    private val onResult: (List<String>) -> Unit,
) {
    @Volatile var generation = 0L
    val pendingGeneration = MutableStateFlow(0L)
    val pendingRequest: StateFlow<Long> = pendingGeneration.asStateFlow()
    val transition = MutableStateFlow(false)
    val transitionPending: StateFlow<Boolean> = transition.asStateFlow()

    /** When the last request was made, and its job. */
    var lastSubmitAt = Long.MIN_VALUE / 2
    var job: Job? = null

    /** The generation a commit reserved for the prediction that follows it. */
    var reservation: Long? = null

    /** The generation a delete cancelled, kept so its prediction can be asked again. */
    var heldCancel: Long? = null

    val isPending: Boolean get() = pendingGeneration.value != 0L

    fun now(): Long = SystemClock.uptimeMillis()

    /** Drops the request under way (true when there was one) and starts a new generation. */
    @Synchronized
    fun invalidate(): Boolean {
        val hadRequest = isPending
        generation++
        job?.cancel()
        job = null
        pendingGeneration.value = 0L
        reservation = null
        transition.value = false
        return hadRequest
    }

    /** Predicts what follows [text] and shows it unless a newer generation began meanwhile. */
    suspend fun deliver(requestGeneration: Long, text: String) {
        val result = predict(text)
        withContext(Dispatchers.Main) {
            synchronized(this@LatestPrediction) {
                if (generation != requestGeneration) return@withContext
                pendingGeneration.value = 0L
                transition.value = false
            }
            onResult(result)
        }
    }
}
