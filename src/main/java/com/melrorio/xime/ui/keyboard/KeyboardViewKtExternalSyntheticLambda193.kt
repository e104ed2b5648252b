/*
 * Dispatches one of two keyboard callbacks from a single function object, chosen by classId. Body
 * 0 handles a tapped candidate position. It acts only when there is neither a glide English
 * preview nor a committed candidate, and then either picks a handwriting candidate or forwards the
 * tap to the association callback. Body 1 runs on each glide progress update. It resets the shared
 * GlidePreviewJob whenever a new gesture starts, stores the newest points supplier, and keeps at
 * most one preview coroutine running, marking later updates as moves while that coroutine is
 * active.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.melrorio.xime.glide.ChineseGlideEncoding
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Two merged lambdas: classId 0 handles a candidate tap, classId 1 drives the glide preview.
class KeyboardViewKtExternalSyntheticLambda193 private constructor(
    private val classId: Int,
    private val slot0: Any?,
    private val slot1: Any?,
    private val slot2: Boolean,
    private val slot3: KeyboardCallbacks,
    private val slot4: KeyboardViewModel,
    private val slot5: Any?,
    private val slot6: Any?,
    private val slot7: Any?,
    private val slot8: Context,
    private val slot9: Any?
) : (Any?) -> Any? {
    /**
     * Builds the candidate-tap body (classId 0). The arguments are stored in parameter order, so
     * invoke casts slot0, slot1, slot5, slot6, slot7 and slot9 back to these same types.
     */
    constructor(
        englishPreview: GlideEnglishPreview?,
        committedCandidate: RimeProcessResult?,
        handwriting: Boolean,
        callbacks: KeyboardCallbacks,
        model: KeyboardViewModel,
        candidateResult: MutableState<*>,
        handwritingQueue: HandwritingCandidateQueue,
        candidateTapExpand: MutableState<*>,
        context: Context,
        regenerateHandwriting: MutableIntState
    ) : this(
        0,
        englishPreview,
        committedCandidate,
        handwriting,
        callbacks,
        model,
        candidateResult,
        handwritingQueue,
        candidateTapExpand,
        context,
        regenerateHandwriting
    )
    /**
     * Builds the glide body (classId 1). The slot order differs from the parameter order:
     * keyEngine goes to slot5, letterGeometry to slot6, glideScope to slot7 and keyboardUiState to
     * slot9. Any change here must be mirrored in the casts inside invoke.
     */
    constructor(
        trail: GlideTrail,
        glidePreviewJob: GlidePreviewJob,
        chineseGlide: Boolean,
        constraints: BoxWithConstraintsScopeImpl,
        keyEngine: ChineseGlideEncoding?,
        model: KeyboardViewModel,
        glideScope: CoroutineScope,
        callbacks: KeyboardCallbacks,
        letterGeometry: LetterGeometry,
        keyboardUiState: KeyboardUiState,
        context: Context
    ) : this(
        1,
        trail,
        glidePreviewJob,
        chineseGlide,
        callbacks,
        model,
        keyEngine,
        letterGeometry,
        glideScope,
        context,
        keyboardUiState
    )
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        when (classId) {
            0 -> {
                val englishPreview = slot0 as GlideEnglishPreview?
                val committedCandidate = slot1 as RimeProcessResult?
                val candidateResult = slot5 as MutableState<*>
                val handwritingQueue = slot6 as HandwritingCandidateQueue
                val candidateTapExpand = slot7 as State<*>
                val regenerateHandwriting = slot9 as MutableIntState
                val position = p1 as Int
                // A tap is ignored entirely while an English glide preview or a committed
                // candidate exists. In that case the method returns Unit without selecting
                // anything.
                if (englishPreview == null && committedCandidate == null) {
                    // Handwriting mode claims the tap only when the position indexes into the
                    // current candidate list. For example, with 3 candidates, positions 0 to 2 go
                    // to selectHandwriting, while 3 or -1 fall through to the association path.
                    if (slot2 && position >= 0 && position < (candidateResult.value as List<*>).size) {
                        selectHandwriting(
                            slot3,
                            handwritingQueue,
                            slot8,
                            candidateResult,
                            regenerateHandwriting,
                            position
                        )
                        return Unit
                    }
                    // onAssociationSelect is optional. When it is null the call is skipped, but an
                    // expanded candidate page is still collapsed below.
                    slot3.onAssociationSelect?.invoke(position)
                    // After an association pick, the page is collapsed only if candidateTapExpand
                    // currently holds true. Otherwise the page state is left untouched.
                    if (candidateTapExpand.value as Boolean) {
                        slot4.setCandidatePageExpanded(false)
                    }
                }
                return Unit
            }
            else -> {
                val trail = slot0 as GlideTrail
                val glidePreviewJob = slot1 as GlidePreviewJob
                val keyEngine = slot5 as ChineseGlideEncoding?
                val glideScope = slot7 as CoroutineScope
                val letterGeometry = slot6 as LetterGeometry
                val keyboardUiState = slot9 as KeyboardUiState
                val pointsProvider = p1 as Function0<*>
                val gesture = trail.gesture
                // A new gesture resets the preview state before anything is launched.
                if (glidePreviewJob.gesture != gesture) {
                    glidePreviewJob.job?.cancel(null)
                    glidePreviewJob.job = null
                    glidePreviewJob.gesture = gesture
                    glidePreviewJob.moved = false
                    glidePreviewJob.points = null
                    glidePreviewJob.english = null
                    glidePreviewJob.left = null
                    // The English preview is taken once per gesture and only when slot2 is false.
                    // If the previewer throws, the exception becomes null instead of aborting the
                    // glide.
                    glidePreviewJob.english = if (slot2) null else try {
                        slot3.glidePreviewer?.invoke()
                    } catch (e: Throwable) {
                        null
                    }
                    // The left context is fetched only when slot2 is true, which is the opposite
                    // condition from the English preview above. Failures are again turned into
                    // null, so at most one of english and left is ever non-null for a gesture.
                    glidePreviewJob.left = if (slot2) try {
                        slot3.t9LeftContext()
                    } catch (e: Throwable) {
                        null
                    } else null
                }
                // The points supplier is replaced on every progress call, including during a
                // running job. Anything that later reads glidePreviewJob.points therefore gets the
                // newest supplier.
                glidePreviewJob.points = pointsProvider
                // Only one preview coroutine runs at a time. While it is active, moved = true
                // records that more input arrived, and no second job is launched.
                if (glidePreviewJob.job?.isActive == true) {
                    glidePreviewJob.moved = true
                    return Unit
                }
                // The double pinyin scheme is passed only in slot2 mode. A null keyEngine also
                // yields null.
                val dpScheme: DoublePinyinScheme? = if (slot2) {
                    keyEngine?.doublePinyin
                } else {
                    null
                }
                val englishPreview = glidePreviewJob.english
                val leftContext = glidePreviewJob.left
                // The shift mode is read once here and captured in the handler. A shift change
                // after launch is not seen by this job's handler.
                val shiftMode: ShiftMode = slot4.shiftMode.value
                val shiftHandler = KeyboardLayoutKtExternalSyntheticLambda19(shiftMode, 0)
                val launchedJob = glideScope.launch(
                    block = `KeyboardLayoutKt$KeyboardLayout$3$1$1$onGlideProgress$1$1$3`(
                        glidePreviewJob,
                        letterGeometry,
                        trail,
                        gesture,
                        slot2,
                        slot3,
                        keyboardUiState,
                        leftContext,
                        slot8,
                        dpScheme,
                        englishPreview,
                        shiftHandler,
                        null
                    ) as suspend CoroutineScope.() -> Unit
                )
                // Storing the job is what lets the isActive check above find it, and what lets the
                // cancel on the next new gesture stop it.
                glidePreviewJob.job = launchedJob
                return Unit
            }
        }
    }
}
