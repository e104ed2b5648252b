/*
 * A single no-argument callback whose behaviour is picked by classId. Branch 0 runs a back-style
 * action that unwinds keyboard state in a fixed priority order. Any other id fires a one-shot tap
 * action, guarded by shared flags. The constructor slots mean different things in each branch, so
 * each branch casts them to its own types, and passing the wrong kinds for an id throws
 * ClassCastException when invoked.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.stats.TouchStats
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

@Suppress("FunctionName", "ktlint", "UNCHECKED_CAST")
internal class KeyboardViewKtLambda211(
    private val classId: Int,
    private val function: (() -> Unit)?,
    private val editorOrRef: Any?,
    private val pageOrRef1: Any?,
    private val modelOrRef2: Any?,
    private val togglesHandwriting: Boolean,
    private val callbacksOrCoroutine: Any?,
    private val clearsHandwriting: Boolean,
    private val queueOrTrigger: Any?,
    private val handwritingOrFlagState: MutableState<*>,
    private val handwritingIndexOrActionState: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                // For id 0, function must be non-null. It runs first, before the editor is
                // cancelled or the page is inspected.
                function!!.invoke()
                val editor = editorOrRef as InlineQuickActionEditor
                val page = pageOrRef1 as KeyboardPage?
                val model = modelOrRef2 as KeyboardViewModel
                // An active inline editor is cancelled whichever case below is taken.
                if ((editor).active) (editor).cancel()
                // Only the first matching case runs, from most specific to the fallback. For
                // example, an Overlay page returns from the overlay even when togglesHandwriting
                // is true.
                if (page is KeyboardPage.Overlay) {
                    (model).backFromOverlay()
                } else if (togglesHandwriting) {
                    (callbacksOrCoroutine as KeyboardCallbacks).onHandwritingToggle?.invoke()
                } else if (clearsHandwriting) {
                    clearHandwriting(
                        (queueOrTrigger as HandwritingCandidateQueue),
                        (handwritingOrFlagState),
                        (handwritingIndexOrActionState as MutableIntState),
                    )
                } else if (page is KeyboardPage.Panel) {
                    (model).returnToTextKeyboard()
                } else {
                    (model).setCandidatePageExpanded(false)
                }
            }

            else -> {
                val undoAutoRepeating = editorOrRef as Ref.BooleanRef
                val longPressTriggered = pageOrRef1 as Ref.BooleanRef
                val dragTriggered = modelOrRef2 as Ref.BooleanRef
                val longPressJob = callbacksOrCoroutine as Job
                val redoTapTrigger = queueOrTrigger as KeyGapLightTrigger
                // Fires only if nothing has claimed this gesture yet: no repeat already started,
                // neither boolean flag set, and no long press or drag. When function is non-null,
                // the flag state must also be false; when it is null, the flag state is not read.
                if (!undoAutoRepeating.element && !togglesHandwriting && !clearsHandwriting &&
                    !longPressTriggered.element && !dragTriggered.element &&
                    (function == null || !(handwritingOrFlagState.value as Boolean))
                ) {
                    // Set before the work, so a second invoke in the same gesture fails the guard
                    // and does nothing.
                    undoAutoRepeating.element = true
                    // Cancels the pending long-press job so it cannot run after this tap.
                    longPressJob.cancel(null)
                    val clock = TouchStats.clock
                    // Taps the trigger, then runs the action read from the state at call time, so
                    // the latest stored action is used.
                    redoTapTrigger.tap()
                    (handwritingIndexOrActionState.value as () -> Any?).invoke()
                }
            }
        }
    }
}
