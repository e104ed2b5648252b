/*
 * Composes the expanded page's action keys in this order: a swipeable delete key, previous and
 * next paging buttons, and an enter key. Key colors come from LocalFunctionKeyColors when one is
 * provided, and otherwise fall back to defaultColor and state.textColor. Key handlers are
 * CandidatePageLambda15 instances remembered per callbacks object, and an index selects the
 * action. Both paging handlers are CandidatePageLambda18 instances that share pageState and
 * listState, and their enabled state follows the list's scrollability.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.core.Logger
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.caption.TurnLambda0
import kotlinx.coroutines.CoroutineScope

internal class CandidatePageLambda11(private val callbacks: CandidatePageCallbacks, private val defaultColor: Color, private val state: CandidatePageState, private val modifier: Modifier, private val deleteWidth: Dp?, geometry: CandidateQwertyGeometry, private val compact: Boolean, private val listState: LazyListState, private val onPageScroll: () -> Unit, private val scope: CoroutineScope, private val enterWidth: Dp?, private val pageState: MutableIntState) {
    @Composable
    operator fun invoke() {
        val backspacePainter: VectorPainter = rememberVectorPainter(Logger.getBackspace())
        val delete = callbacks.onDelete
        val clearComposition = callbacks.onClearComposition
        val clear = callbacks.onClear
        val undoClear = callbacks.onUndoClear
        // A provided function-key palette overrides the background; without one, the delete key
        // uses defaultColor like the other keys.
        val backgroundKeyColors: KeyboardKeyColors? = LocalFunctionKeyColors.current
        val background: Color = if (backgroundKeyColors != null) {
            backgroundKeyColors.background
        } else {
            defaultColor
        }
        // The foreground falls back to state.textColor rather than defaultColor, so without a
        // palette the delete glyph matches the page text.
        val foregroundKeyColors: KeyboardKeyColors? = LocalFunctionKeyColors.current
        val foreground: Color = if (foregroundKeyColors != null) {
            foregroundKeyColors.foreground
        } else {
            state.textColor
        }
        var keyModifier: Modifier = Modifier
        // The width is fixed only when deleteWidth is given; otherwise the key keeps the size that
        // modifier gives it.
        if (deleteWidth != null) {
            keyModifier = Modifier.width(deleteWidth).offset(x = -0.dp)
        }
        // The semantics block is created once and does not merge its descendants; the test tag
        // lets UI tests find this key.
        val deleteKeyModifier: Modifier = modifier.then(keyModifier).semantics(false, remember { TurnLambda0(15) }).testTag("expanded-delete-key")
        // Compact layouts pass null padding, while other layouts pass explicit zero padding.
        val contentPadding: PaddingValues? = if (compact) null else PaddingValues(0.dp)
        // The handlers are re-created only when callbacks changes; indices 0 to 2 serve the delete
        // key and 3 to 5 serve the enter key.
        val onDeleteClick = remember(callbacks) { CandidatePageLambda15(callbacks, 0) }
        val onDeleteLongPress = remember(callbacks) { CandidatePageLambda15(callbacks, 1) }
        val onDeleteRelease = remember(callbacks) { CandidatePageLambda15(callbacks, 2) }
        // The delete key receives clearComposition and delete along with the click, long-press and
        // release handlers, and clear and undoClear paired with the two escaped labels.
        SwipeableIconKeyButton(backspacePainter, onDeleteClick, background, foreground, deleteKeyModifier, 0.0f, null, clearComposition, delete, onDeleteLongPress, onDeleteRelease, "\u6e05\u7a7a", "\u64a4\u56de", clear, undoClear, null, false, 0.0f, 0.0f, contentPadding, 2, 3, true, true, false, null)
        // Reading canScrollBackward from listState disables the previous button at the top of the
        // list and recomposes it as the list scrolls.
        val canScrollBackward: Boolean = listState.canScrollBackward
        val textColor: Color = state.textColor
        val previousModifier: Modifier = modifier.testTag("expanded-page-previous")
        // The remember keys are only onPageScroll and scope, so the pageState and listState
        // captured at first composition are kept; 0 selects the previous direction and 1 the next.
        val onPrevious = remember(onPageScroll, scope) { CandidatePageLambda18(onPageScroll, scope, pageState, listState, 0) }
        CandidatePagingButton(onPrevious, canScrollBackward, true, defaultColor, textColor, previousModifier, compact)
        val canScrollForward: Boolean = listState.canScrollForward
        val nextTextColor: Color = state.textColor
        val nextModifier: Modifier = modifier.testTag("expanded-page-next")
        val onNext = remember(onPageScroll, scope) { CandidatePageLambda18(onPageScroll, scope, pageState, listState, 1) }
        CandidatePagingButton(onNext, canScrollForward, false, defaultColor, nextTextColor, nextModifier, compact)
        val enterKeyText: String = state.enterKeyText
        val onEnterClick = remember(callbacks) { CandidatePageLambda15(callbacks, 3) }
        val enterTextColor: Color = state.textColor
        // The enter key is given a width only when enterWidth is non-null.
        val enterModifier: Modifier = modifier.then(if (enterWidth != null) Modifier.width(enterWidth) else Modifier).testTag("expanded-enter-key")
        val onEnterLongPress = remember(callbacks) { CandidatePageLambda15(callbacks, 4) }
        val onEnterSwipe = remember(callbacks) { CandidatePageLambda15(callbacks, 5) }
        ActionKeyButton(enterKeyText, onEnterClick, defaultColor, enterTextColor, enterModifier, onEnterLongPress, onEnterSwipe, Color.Unspecified, false)
    }
}
