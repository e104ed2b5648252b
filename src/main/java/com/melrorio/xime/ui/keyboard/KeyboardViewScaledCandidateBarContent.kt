/*
 * Wraps the candidate bar in a scale. When the composer lets it run, it reads the current
 * candidate scale, packs its other stored values into a KeyboardViewCandidateBarBody and hands
 * that body, as a remembered composable lambda, to ScaledCandidateBar. Of all the stored values,
 * this class itself reads only candidateScale; every other value goes through untouched. When the
 * composer allows skipping, nothing is rebuilt and the group keeps its previous output.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda

import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * Field order matches the argument order of KeyboardViewCandidateBarBody below. Many fields share
 * the type MutableState<*>, Boolean, Long or MutableIntState, so two swapped fields would still
 * compile and the mistake would only show up at run time.
 */
private class KeyboardViewScaledCandidateBarContent(
    private val candidateScale: ParcelableSnapshotMutableFloatState,
    private val flag1: Boolean,
    private val state1: State<*>,
    private val page: KeyboardPage,
    private val candidateBarState: CandidateBarState,
    private val uiState: KeyboardUiState,
    private val viewModel: KeyboardViewModel,
    private val state2: State<*>,
    private val rimeResult: RimeProcessResult,
    private val glidePreview: GlideEnglishPreview,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val candidateState: CandidateState,
    private val flag4: Boolean,
    private val flag5: Boolean,
    private val state3: State<*>,
    private val state4: State<*>,
    private val longValue1: Long,
    private val longValue2: Long,
    private val longValue3: Long,
    private val longValue4: Long,
    private val longValue5: Long,
    private val quickActionEditor: InlineQuickActionEditor,
    private val callbacks: KeyboardCallbacks,
    private val flag6: Boolean,
    private val inputPreferences: KeyboardInputPreferences,
    private val mutableState1: MutableState<*>,
    private val mutableState2: MutableState<*>,
    private val list1: List<*>,
    private val intState1: MutableIntState,
    private val mutableState3: MutableState<*>,
    private val context1: Context,
    private val context2: Context,
    private val mutableState4: MutableState<*>,
    private val handwritingQueue: HandwritingCandidateQueue,
    private val context3: Context,
    private val intState2: MutableIntState,
    private val list2: List<*>,
    private val mutableState5: MutableState<*>,
    private val longState: ParcelableSnapshotMutableLongState,
    private val mutableState6: MutableState<*>,
    private val mutableState7: MutableState<*>,
    private val action1: Function0<*>,
    private val otherPage: KeyboardPage,
    private val flag7: Boolean,
    private val mutableState8: MutableState<*>,
    private val mutableState9: MutableState<*>,
    private val action2: Function0<*>,
    private val list3: List<*>,
    private val itemBuffer: ArrayList<*>,
    private val content: Function2<*, *, *>,
    private val mutableState10: MutableState<*>,
    private val mutableState11: MutableState<*>,
    private val mutableState12: MutableState<*>,
    private val mutableState13: MutableState<*>,
    private val mutableState14: MutableState<*>,
    private val mutableState15: MutableState<*>,
    private val mutableState16: MutableState<*>,
    private val mutableState17: MutableState<*>,
    private val mutableState18: MutableState<*>,
    private val mutableState19: MutableState<*>,
    private val intState3: MutableIntState,
    private val mutableState20: MutableState<*>,
    private val mutableState21: MutableState<*>,
    private val mutableState22: MutableState<*>,
    private val intState4: MutableIntState,
    private val mutableState23: MutableState<*>,
    private val mutableState24: MutableState<*>,
    private val intState5: MutableIntState,
    private val mutableState25: MutableState<*>,
    private val mutableState26: MutableState<*>,
    private val mutableState27: MutableState<*>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Only the low two bits count: changed 3 gives 3 and so true, while changed 2 or 6 gives 2
        // and so false, which leaves shouldExecute free to skip.
        val parametersChanged = (changed and 3) != 2
        // The lowest bit goes to shouldExecute as its flags; for example changed 3 gives 1 and
        // changed 6 gives 0.
        val flags = changed and 1
        // Any Composer that is not a GapComposer makes this cast throw ClassCastException.
        val gapComposer = composer as GapComposer
        // When shouldExecute returns false, the body is not rebuilt and the else branch skips the
        // group.
        if (gapComposer.shouldExecute(parametersChanged, flags)) {
            // Reading floatValue during composition records a snapshot read, so a change to the
            // candidate scale recomposes this lambda.
            val scale = candidateScale.floatValue
            // A new body is built on every run, so it always captures the current field values.
            val body = KeyboardViewCandidateBarBody(
                flag1, state1, page, candidateBarState, uiState, viewModel, state2, rimeResult, glidePreview,
                flag2, flag3, candidateState, flag4, flag5, state3, state4, longValue1, longValue2, longValue3,
                longValue4, longValue5, quickActionEditor, callbacks, flag6, inputPreferences, mutableState1,
                mutableState2, list1, intState1, mutableState3, context1, context2, mutableState4,
                handwritingQueue, context3, intState2, list2, mutableState5, longState, mutableState6,
                mutableState7, action1, otherPage, flag7, mutableState8, mutableState9, action2, list3,
                itemBuffer, content, mutableState10, mutableState11, mutableState12, mutableState13,
                mutableState14, mutableState15, mutableState16, mutableState17, mutableState18,
                mutableState19, intState3, mutableState20, mutableState21, mutableState22, intState4,
                mutableState23, mutableState24, intState5, mutableState25, mutableState26, mutableState27,
            )
            // rememberComposableLambda keeps one composable lambda instance under its key across
            // recompositions and updates it with the new body.
            ScaledCandidateBar(
                scale,
                rememberComposableLambda(784371379, body, gapComposer),
                gapComposer,
                48,
            )
        } else {
            // Skipping to the group end keeps what this group emitted last time without running
            // any of it again.
            gapComposer.skipToGroupEnd()
        }
    }
}
