/*
 * Turns toolbar and keyboard gestures into IME actions. There is one callback object per classId,
 * and each is invoked with a single untyped argument that its branch casts to the Int or String it
 * expects. Branch 0 picks an association candidate, 1 moves the cursor by a step count, 2 jumps to
 * the start or end, 3 handles a key press, and any other id only plays a key's haptic. The cursor
 * branches try the on-screen Japanese reading first, then the keyboard's preedit hook, and only
 * then queue edits through the schema controller, whose pending-step queue is state shared across
 * calls. Delete feedback timing lives in the feedback manager and is read and updated on each
 * press.
 */
package com.melrorio.xime.service

import android.os.SystemClock
import android.view.View
import com.melrorio.xime.service.KeyFeedbackType.fromKey
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.stats.TypingStats
import kotlin.math.sign

/**
 * Holds the service and view used for feedback and state. classId is fixed at construction and
 * decides which branch every invoke runs. An argument of the wrong type for that branch throws
 * ClassCastException at the cast.
 */
internal class ImeCursorAndSelectionCallback(
    private val service: XimeInputMethodService,
    private val view: View,
    private val classId: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val direction = arg as Int
                val candidateState = service.candidateState.value
                // Selection is skipped only in double pinyin, and only when nothing is composing,
                // the input text is empty, and either commands are pending or the engine does not
                // report its composition as inactive for deletion. Every other scheme always
                // selects.
                if ((service.uiState.value.inputProfile.scheme != InputScheme.DOUBLE_PINYIN ||
                    candidateState.isComposing ||
                    candidateState.inputText.isNotEmpty() ||
                    (
                        !service.inputCommands.hasPendingCommands &&
                        service.rimeEngine.compositionActiveForDeletion() == false
                    ))
                ) {
                    // Feedback plays before the selection is made, using the toolbar sound and
                    // haptic type rather than one derived from the direction.
                    val hapticType = fromKey("toolbar")
                    service.feedbackManager.playKeySound(hapticType.sound, false)
                    service.feedbackManager.hapticFeedback(view, hapticType, false)
                    service.keyRouter.selectAssociation(direction)
                }
                Unit
            }
            1 -> {
                val steps = arg as Int
                val actions = service.schemaController
                val feedback = service.feedbackManager
                // With a Japanese reading showing, the caret move runs as a posted Rime job, while
                // the step feedback plays at once without waiting for that job.
                if (steps != 0 && actions.japaneseReadingOnScreen()) {
                    actions.service.keyRouter.postRimeJob("japanese_caret") {
                        actions.moveJapaneseCaret(steps)
                    }
                    feedback.cursorStepFeedback(view)
                } else {
                    val capturedKeyboardCallbacks = service.keyboardCallbacks
                    val onCursorMove = capturedKeyboardCallbacks?.onPreeditCursorMove
                    // The preedit hook gets a text command such as "preedit_cursor:-2", and
                    // returning true means it handled the move, so nothing is queued. A step count
                    // of 0 still reaches the hook but is otherwise dropped below.
                    if (capturedKeyboardCallbacks != null && onCursorMove != null && (onCursorMove)("preedit_cursor:$steps")) {
                        feedback.cursorStepFeedback(view)
                        return Unit
                    }
                    // Read once per call, so each run records the selection mode in force when its
                    // step arrived.
                    val spaceCursorSelectionMode = spaceCursorSelecting(service)
                    val onCursorApplied = { feedback.cursorStepFeedback(view) }
                    if (steps != 0) {
                        val inputSessionId = actions.service.uiState.value.inputSessionId
                        val pendingSteps = actions.pendingCursorSteps
                        val runs = pendingSteps.runs
                        // Time comes from the queue's own clock, so comparisons with
                        // lastStepUptime use one time base.
                        val now = pendingSteps.clock()
                        val sessionId = pendingSteps.sessionId
                        // Steps from another session or after a pause of more than a second start a fresh queue.
                        if (sessionId == null || sessionId != inputSessionId || now - pendingSteps.lastStepUptime > 1000L) {
                            runs.clear()
                            pendingSteps.sessionId = inputSessionId
                        }
                        pendingSteps.lastStepUptime = now
                        // Consecutive steps in the same direction and selection mode are merged into one run.
                        val lastRun = runs.lastOrNull()
                        if (lastRun != null &&
                            lastRun.selecting == spaceCursorSelectionMode &&
                            lastRun.steps.sign == steps.sign
                        ) {
                            // Example: +1, +1, then -1 within a second in one session and mode
                            // leave runs [Run(2), Run(-1)]. A change of selection mode between the
                            // two +1 steps would instead leave three runs.
                            runs[runs.lastIndex] = PendingCursorSteps.Run(lastRun.steps + steps, spaceCursorSelectionMode)
                        } else {
                            runs.add(PendingCursorSteps.Run(steps, spaceCursorSelectionMode))
                        }
                        // Each call asks editCursor to emit the queue through
                        // emitPendingCursorSteps. The session id captured here goes to both the
                        // emitter and the completion handler, and the step feedback runs only
                        // through onPendingCursorStepsApplied.
                        actions.editCursor(
                            repeated = { emitter -> actions.emitPendingCursorSteps(inputSessionId, emitter) },
                            onApplied = { actions.onPendingCursorStepsApplied(inputSessionId, onCursorApplied) },
                        )
                    }
                }
                Unit
            }
            2 -> {
                val target = arg as Int
                val actions = service.schemaController
                // A step count far beyond any reading length moves the caret to its start or end.
                val direction = if (target < 0) -1073741823 else 1073741823
                // Since direction is never 0, this branch depends only on whether a Japanese
                // reading is on screen. Unlike the step branch, it plays no feedback here.
                if (direction != 0 && actions.japaneseReadingOnScreen()) {
                    actions.service.keyRouter.postRimeJob("japanese_caret") {
                        actions.moveJapaneseCaret(direction)
                    }
                } else {
                    val capturedKeyboardCallbacks = service.keyboardCallbacks
                    val onCursorMove = capturedKeyboardCallbacks?.onPreeditCursorMove
                    // The hook is asked with "preedit_cursor:start" or "preedit_cursor:end", and
                    // the edit below runs only when the hook is absent or returns false. A target
                    // of 0 counts as a jump to the end.
                    if (capturedKeyboardCallbacks == null || onCursorMove == null ||
                        !(onCursorMove)("preedit_cursor:" + if (target < 0) "start" else "end")
                    ) {
                        val spaceCursorSelectionMode = spaceCursorSelecting(service)
                        val onCursorApplied = { service.feedbackManager.cursorStepFeedback(view) }
                        // Unlike branch 1, this bypasses the pending-step queue and emits a single
                        // Home or End key. The original target and the selection mode captured
                        // beforehand are passed to onCursorJumpApplied.
                        actions.editCursor(
                            repeated = { emitter ->
                                if (target < 0) emitter("Home", listOf("Home")) else emitter("End", listOf("End"))
                            },
                            onApplied = { actions.onCursorJumpApplied(target, onCursorApplied, spaceCursorSelectionMode) },
                        )
                    }
                }
                Unit
            }
            3 -> {
                val key = arg as String
                if (TypingStats.recording()) {
                    val today = TypingStats.today()
                    // The daily table and the pending counters change together under
                    // TypingStats.lock, and dirty is set after every counted key.
                    synchronized(TypingStats.lock) {
                        // Column 2 counts keys, column 3 counts deletes.
                        TypingStats.data.add(today, 2, 1L)
                        TypingStats.pendingKeys += 1L
                        if (key == "delete") {
                            TypingStats.data.add(today, 3, 1L)
                            TypingStats.pendingDeletes += 1L
                        }
                        TypingStats.dirty = true
                    }
                }
                val deletedResult = key == "delete"
                val predictionController = service.predictionManager
                if (deletedResult) {
                    val latest = predictionController.latest
                    // A delete invalidates the latest prediction under that object's own lock and,
                    // when invalidate reports true, records the current generation in heldCancel.
                    // Any other key cancels all pending predictions instead.
                    synchronized(latest) {
                        if (latest.invalidate()) {
                            latest.heldCancel = latest.generation
                        }
                    }
                } else {
                    predictionController.invalidatePendingPredictions()
                }
                val feedback = service.feedbackManager
                val now = SystemClock.uptimeMillis()
                val feedbackType = fromKey(key)
                feedback.playKeySound(feedbackType.sound, false)
                // Non-delete keys always vibrate. Delete haptics are throttled so rapid or
                // repeated deletes don't buzz on every press, while the key sound above still
                // plays each time.
                if (feedbackType != KeyFeedbackType.DELETE) {
                    feedback.hapticFeedback(view, feedbackType, false)
                } else {
                    val deleteSpeed = feedback.deleteRepeatSpeed
                    val lastPress = feedback.lastDeletePressUptime
                    // Example: an intervalMs of 40 gives a 90 ms window, while an intervalMs of 80
                    // is capped at 100 ms. A first press, with lastPress 0, is never rapid.
                    val intervalThreshold = minOf(deleteSpeed.intervalMs + 50L, 100L)
                    val isRapidPress = lastPress > 0L && now - lastPress < intervalThreshold
                    // Updated on every delete press, so rapidness is measured from the previous
                    // press, not from the previous haptic.
                    feedback.lastDeletePressUptime = now
                    val longPressDelay = if (feedback.hapticMode == HapticMode.Enabled) {
                        feedback.longPressDuration
                    } else {
                        0L
                    }
                    if (!isRapidPress) {
                        feedback.lastDeleteHapticUptime = now
                        feedback.hapticFeedback(view, feedbackType, false)
                    } else {
                        val lastHaptic = feedback.lastDeleteHapticUptime
                        val baseHapticGap = deleteSpeed.hapticGapMs
                        // With haptics enabled, the gap must also outlast the long-press duration
                        // plus 20 ms. For example, a 300 ms long press and a 50 ms hapticGapMs
                        // require 320 ms since the last delete haptic.
                        val hapticGapThreshold = if (longPressDelay > 0L) {
                            maxOf(baseHapticGap, longPressDelay + 20L)
                        } else {
                            baseHapticGap
                        }
                        val elapsedSinceHaptic = now - lastHaptic
                        if (elapsedSinceHaptic >= hapticGapThreshold) {
                            feedback.lastDeleteHapticUptime = now
                            // This is the only call that passes true as the rapid flag to
                            // hapticFeedback.
                            feedback.hapticFeedback(view, feedbackType, isRapidPress)
                        }
                    }
                }
                Unit
            }
            else -> {
                // Fallback branch: haptic only, with no key sound and no statistics or prediction
                // changes.
                val key = arg as String
                service.feedbackManager.hapticFeedback(view, fromKey(key), false)
                Unit
            }
        }
    }
}
