/*
 * Dispatches one-argument callbacks into the input method service. The constructor's classId picks
 * a branch in invoke, which casts the argument to the type that branch expects and then reads or
 * updates the service's state. The branches handle touch acceptance, prediction and candidate
 * state, UI and voice state, dictionary prefetch, privacy mode, floating-window movement, latency
 * sampling, game-app detection, handwriting glass layout, inline-composition checks and remote
 * typing; any unlisted classId reports a deployment status. A caller must pass the argument type
 * its classId expects, or the cast throws ClassCastException.
 */
package com.melrorio.xime.service

import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.view.View
import android.widget.EditText

import com.melrorio.xime.clipboard.sync.RemoteTyping
import com.melrorio.xime.clipboard.sync.RemoteTyping.Piece
import com.melrorio.xime.rime.InputCommandSample
import com.melrorio.xime.util.FileLogger

import com.melrorio.xime.util.canPredictAfter

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Single-argument service callbacks, selected by [classId]. */
internal class XimeInputMethodServiceCallback(
    private val service: XimeInputMethodService,
    private val classId: Int
) : Function1<Any?, Any?> {
    /**
     * The result depends on the branch: branches 0, 10 and 17 return a Boolean, branch 2 returns
     * whatever internalConnectionFor gives, and callers must know which branch they were built
     * for.
     */
    @Suppress("CyclomaticComplexMethod", "CognitiveComplexMethod")
    override fun invoke(
        value: Any?
    ): Any? {
        return when (classId) {
            // Returns whether a touch with this event time is accepted. A rejected touch is
            // recorded as dropped, with reason touch_not_ready when inputReadiness has no ticket
            // and touch_before_ready otherwise.
            0 ->
                service.run {
                    val eventTime = value as Long
                    // While deploying, touches are accepted without a readiness check.
                    if (!uiState.value.isDeploying) {
                        // The lock reads ready and readySince as one consistent pair. A touch
                        // stamped exactly at readySince passes: with readySince 500, eventTime 500
                        // is accepted and 499 is not.
                        synchronized(inputReadiness) {
                            inputReadiness.ready && eventTime >= inputReadiness.readySince
                        }
                    } else {
                        true
                    }.also { accepted ->
                        if (!accepted) {
                            noteInputDropped(
                                if (inputReadiness.ticket() == null) {
                                    "touch_not_ready"
                                } else {
                                    "touch_before_ready"
                                }
                            )
                        }
                    }
                }
            // Deferred predictions are shown only when input is idle in Chinese mode: nothing
            // composing, no input text, and the last committed text allows prediction after it. In
            // any other state the predictions are replaced by an empty list rather than left
            // stale.
            1 ->
                service.run {
                    val deferredPredictions = value as List<String>
                    val immediatePredictions =
                        if (isChineseMode() &&
                            !candidateState.value.isComposing &&
                            candidateState.value.inputText.isEmpty() &&
                            canPredictAfter(predictionManager.lastCommittedText)
                        ) {
                            deferredPredictions
                        } else {
                            emptyList()
                        }
                    candidateState.value = candidateState.value.copy(predictions = immediatePredictions)
                }
            2 ->
                service.run {
                    val editText = value as EditText
                    schemaController.internalConnectionFor(editText)
                }
            3 -> service.run { uiState.value = value as InputUIState }
            4 -> service.run {
                val amplitude = value as Float
                voiceAmplitudeState.floatValue = amplitude
            }
            5 -> service.run { voiceSpectrumState.value = value as FloatArray }
            // Prefetch runs only while DictionaryPrefetch is visible and only for a non-empty
            // schema id. showSerial is read before the IO coroutine starts, so the prefetch
            // carries the serial current at this call even if it changes before the coroutine
            // runs.
            6 ->
                service.run {
                    val schemaId = value as String
                    if (DictionaryPrefetch.visible && schemaId.isNotEmpty()) {
                        val showSerial = DictionaryPrefetch.showSerial
                        serviceScope.launch(Dispatchers.IO) {
                            DictionaryPrefetch.prefetch(service, rimeEngine, schemaId, showSerial)
                        }
                    }
                }
            7 ->
                service.run {
                    val paused = value as Boolean
                    // Setting the engine's privacy mode, and clearing pending n-gram learning when
                    // pausing, are handed to inputCommands rather than run on the calling thread.
                    inputCommands.submit {
                        rimeEngine.setPrivacyMode(paused)
                        if (paused) DictionaryNgramLearner.clearPending(rimeEngine)
                    }
                    // The explicit Unit makes the branch return Unit rather than whatever submit
                    // returns.
                    Unit
                }
            8 ->
                service.run {
                    // setHighRefresh runs on every call, but the glass update and relayout happen
                    // only when the moving flag actually changes. A relayout is requested only
                    // when movement stops.
                    val shouldMove = value as Boolean
                    setHighRefresh(shouldMove)
                    if (floatingWindowMoving != shouldMove) {
                        floatingWindowMoving = shouldMove
                        updateKeyboardGlass()
                        if (!shouldMove) keyboardContainer?.requestLayout()
                    }
                }
            9 ->
                service.run {
                    val sample = value as InputCommandSample
                    // Samples are kept per kind under the inputLatencyByKind lock. The
                    // synchronized block yields a Summary or null, so the summary is built inside
                    // the lock but logged after the lock is released.
                    synchronized(inputLatencyByKind) {
                        val inputLatencyWindow =
                            inputLatencyByKind.windows.getOrPut(sample.kind) { InputLatencyByKind.Window() }
                        inputLatencyWindow.run {
                            waits[count] = sample.waitMillis.coerceAtLeast(0)
                            executions[count] = sample.executionMillis.coerceAtLeast(0)
                            engines[count] = sample.engineMillis.coerceAtLeast(0)
                            count += 1
                            // Every 32 samples per kind, summarize the window and start over.
                            if (count >= 32) {
                                // Total latency is queue wait plus execution, without adding
                                // engine time. Each series is sorted on its own, so its
                                // percentiles are taken independently.
                                val totalLatency = LongArray(count) { waits[it] + executions[it] }.apply { sort() }
                                val queueLatency = waits.copyOf(count).apply { sort() }
                                val executionLatency = executions.copyOf(count).apply { sort() }
                                val engineLatency = engines.copyOf(count).apply { sort() }
                                // With count 32, the median index is (32-1)/2 = 15 and the p95
                                // index is (32*95+99)/100-1 = 3139/100-1 = 30. That is the ceiling
                                // of 95 percent of the count, minus one for zero-based indexing.
                                val medianLatencyIndex = (count - 1) / 2
                                val p95LatencyIndex = ((count * 95 + 99) / 100) - 1
                                // Resetting count before building the summary lets the next window
                                // reuse the same arrays. The sorted copies above are unaffected.
                                count = 0
                                InputLatencyByKind.Summary(
                                    sample.kind,
                                    totalLatency.size,
                                    totalLatency[medianLatencyIndex],
                                    totalLatency[p95LatencyIndex],
                                    totalLatency.last(),
                                    queueLatency[p95LatencyIndex],
                                    executionLatency[medianLatencyIndex],
                                    executionLatency[p95LatencyIndex],
                                    engineLatency[medianLatencyIndex],
                                    engineLatency[p95LatencyIndex],
                                    engineLatency.last()
                                )
                            } else {
                                null
                            }
                        }
                    }
                        ?.also { sum ->
                            FileLogger.w(
                                "InputLatencyKind",
                                "kind=${sum.kind} n=${sum.samples} " +
                                    "total_p50_ms=${sum.totalP50} total_p95_ms=${sum.totalP95} total_max_ms=${sum.totalMax} " +
                                    "queue_p95_ms=${sum.waitP95} exec_p50_ms=${sum.executionP50} exec_p95_ms=${sum.executionP95} " +
                                    "engine_p50_ms=${sum.engineP50} engine_p95_ms=${sum.engineP95} engine_max_ms=${sum.engineMax}"
                            )
                        }
                    Unit
                }
            // Returns true only if the package's application info marks it as a game, either by
            // category or by the game flag.
            10 ->
                service.run {
                    val installed =
                        packageManager.getApplicationInfo(value as String, 0)?.let { info ->
                            info.category == ApplicationInfo.CATEGORY_GAME ||
                                (info.flags and ApplicationInfo.FLAG_IS_GAME) != 0
                        } == true
                    installed
                }
            11 ->
                service.run {
                    // The footer card receives a Compose Rect copy of the bounds, or null when no
                    // rectangle is given.
                    val value = value as Rect?
                    handwritingFooterCard.value =
                        value?.let {
                            androidx.compose.ui.geometry.Rect(
                                it.left.toFloat(),
                                it.top.toFloat(),
                                it.right.toFloat(),
                                it.bottom.toFloat()
                            )
                        }
                    val origin = glassAnchorOrigin()
                    // Glass work happens only when the rectangle or the glass anchor origin
                    // changed. Layout is requested only when the top edge moved: a rectangle that
                    // keeps top 100 but grows in height updates the glass without a relayout.
                    if (handwritingGlassControls != value ||
                        handwritingGlassControlsOrigin != origin
                    ) {
                        val previous = handwritingGlassControls
                        val sameTop = previous?.top == value?.top
                        handwritingGlassControls = value
                        if (!sameTop) {
                            keyboardContainer?.requestLayout()
                        }
                        handwritingGlassControlsOrigin = origin
                        updateKeyboardGlass()
                    }
                }
            12 ->
                service.run {
                    uiState.value = value as InputUIState
                }
            13 ->
                service.run {
                    // hasPredictionResponse is set even for an empty list, so an empty response
                    // stays distinct from no response yet.
                    candidateState.value =
                        candidateState.value.copy(
                            predictionResponse = value as List<String>,
                            hasPredictionResponse = true
                        )
                }
            14 -> service.run { feedbackManager.hapticFeedback(value as View) }
            15 -> service.run { glideCandidatePreview.value = value as String }
            16 -> service.run { markInputBoxComposing(value as String) }
            17 ->
                service.run {
                    // Returns whether the inline composition is active, shows exactly the
                    // committed text and has its caret at the end. With text "ab", caret 2 matches
                    // committed "ab" and caret 1 does not.
                    val committed = value as String
                    inlineComposition.active &&
                        inlineComposition.text == committed &&
                        inlineComposition.caret == committed.length
                }
            18 ->
                service.run {
                    val text = value as String
                    val onResult = service::onRemoteTyped
                    // Empty text is not queued. Each piece gets a random id made of the UUID's 32
                    // hex digits without dashes, plus onRemoteTyped as its result handler; trySend
                    // does not suspend this callback.
                    if (text.isNotEmpty()) {
                        RemoteTyping.queue.trySend(
                            Piece(UUID.randomUUID().toString().replace("-", ""), text, onResult)
                        )
                    }
                }
            19 ->
                service.run {
                    uiState.value = uiState.value.copy(showNotesScreen = value as Boolean)
                }
            else -> service.run { notifyDeploymentStatus(value as String) }
        }
    }
}
