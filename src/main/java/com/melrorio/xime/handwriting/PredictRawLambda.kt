package com.melrorio.xime.handwriting

import com.melrorio.xime.service.InferenceClient
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Runs one handwriting inference on the client; handed to withContext on the IO dispatcher. */
class PredictRawLambda(
    private val client: InferenceClient,
    private val points: FloatArray,
    private val shape: IntArray,
    private val top: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<HandwritingRawCandidate> {
    override suspend fun invoke(scope: CoroutineScope): List<HandwritingRawCandidate> =
        client.predictRaw(points, shape, top)
}
