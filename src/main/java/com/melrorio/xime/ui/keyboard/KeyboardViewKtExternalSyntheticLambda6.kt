/*
 * Packs every value the keyboard view content needs into one object and exposes it as a (Composer,
 * Int) -> Unit function, so it can be handed around as a composable content lambda. The
 * constructor captures 64 values once. Each call of invoke passes them in a fixed order to
 * keyboardViewContent, followed by the Composer and Int it receives. Plain values such as
 * rowHeightPx or isSplit stay as they were captured. State, MutableState and StateFlow holders are
 * passed as holders, so keyboardViewContent can read their contents at the time of each call.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.KeyboardKeyConfig
import com.melrorio.xime.settings.KeyboardShadowConfig
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * Fields are read-only and are set only by this constructor, so passing a different value means
 * building a new instance. Several fields share a type, such as Modifier, Long, KeyboardPage and
 * State. The star-projected ones, such as onAction, onValue, candidatesFlow and keys, carry no
 * element types. Because of this, the compiler cannot catch two same-typed values being swapped.
 */
class KeyboardViewKtExternalSyntheticLambda6(val uiState: KeyboardUiState, val preferences: KeyboardInputPreferences, val modifier: Modifier, val topModifier: Modifier, val editor: InlineQuickActionEditor, val density: Density, val rowHeightPx: Int, val keyWidthPx: Int, val gapPx: Int, val motion: KeyboardBackgroundMotion, val backgroundSlot: BackgroundImageSlot, val splitGap: SplitKeyboardGap, val pageState: State<KeyboardPage>, val callbacks: KeyboardCallbacks, val viewModel: KeyboardViewModel, val page: KeyboardPage, val onAction: Function2<*, *, *>, val onValue: Function1<*, *>, val delayMs: Long, val nextPage: KeyboardPage, val handwritingSlot: HandwritingPanelSlot, val transitionState: MutableTransitionState<Boolean>, val revealState: KeyboardPanelRevealState, val revealDurationMs: Long, val hideDurationMs: Long, val settleDurationMs: Long, val onDismiss: () -> Unit, val layoutState: KeyboardLayoutState, val onReset: () -> Unit, val isSplit: Boolean, val tapTimeMs: Long, val pressedState: State<*>, val shiftState: State<*>, val capsState: State<*>, val selectedIndex: Int?, val candidatesFlow: StateFlow<*>, val pendingWordState: MutableState<*>, val composingState: State<String>, val cursorState: State<Int>, val hasPreedit: Boolean, val spaceState: State<Boolean>, val voiceState: State<Boolean>, val lastTapMs: Long, val lastSwipeMs: Long, val keys: List<*>, val selectionState: MutableIntState, val t9Controller: T9InputController, val bubbleModifier: Modifier, val showBubble: Boolean, val bubbleRevealState: KeyboardPanelRevealState, val showPanel: Boolean, val spaceVoiceLock: SpaceVoiceLockState, val spaceTapMs: Long, val voiceTapMs: Long, val isLocked: Boolean, val keyConfig: KeyboardKeyConfig, val showShadow: Boolean, val shadowConfig: KeyboardShadowConfig, val shadowDelayMs: Long, val popupState: MutableState<*>, val isEnabled: Boolean, val context: Context, val undoStack: ArrayDeque<*>, val undoState: MutableState<Boolean>) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The positional arguments must match the parameter order of keyboardViewContent one for
        // one, with composer and changed last, passed on exactly as received.
        keyboardViewContent(this.uiState, this.preferences, this.modifier, this.topModifier, this.editor, this.density, this.rowHeightPx, this.keyWidthPx, this.gapPx, this.motion, this.backgroundSlot, this.splitGap, this.pageState, this.callbacks, this.viewModel, this.page, this.onAction, this.onValue, this.delayMs, this.nextPage, this.handwritingSlot, this.transitionState, this.revealState, this.revealDurationMs, this.hideDurationMs, this.settleDurationMs, this.onDismiss, this.layoutState, this.onReset, this.isSplit, this.tapTimeMs, this.pressedState, this.shiftState, this.capsState, this.selectedIndex, this.candidatesFlow, this.pendingWordState, this.composingState, this.cursorState, this.hasPreedit, this.spaceState, this.voiceState, this.lastTapMs, this.lastSwipeMs, this.keys, this.selectionState, this.t9Controller, this.bubbleModifier, this.showBubble, this.bubbleRevealState, this.showPanel, this.spaceVoiceLock, this.spaceTapMs, this.voiceTapMs, this.isLocked, this.keyConfig, this.showShadow, this.shadowConfig, this.shadowDelayMs, this.popupState, this.isEnabled, this.context, this.undoStack, this.undoState, composer, changed)
    }
}
