/*
 * Bridges keyboard resize controls into Compose: the host reads the current rectangle, font scale
 * and layout ratio from their state holders, wraps two holders in setter lambdas, packs these with
 * the other arguments into a KeyboardResizePreviewState, and passes that and the given density to
 * the composable content below it.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.ranges.IntRange

// Supplies the density and the resize preview state to its content.
@Composable
fun KeyboardResizeControlsHost(
    resizeRectState: MutableState<ResizeRect>,
    bottomPad: ResizeRect,
    fontScaleTenthsState: MutableIntState,
    fontScales: IntRange,
    fontScaleStep: Int,
    baseline: ResizeRect,
    selectedSplitMode: Int,
    layoutRatio: State<Float>,
    density: Density,
    resizeLimits: KeyboardAspectLimits,
    squareSnap: KeyboardSquareSnap,
    minLayoutRatio: Float?,
    maxLayoutRatio: Float?,
    setLayoutRatio: (Float) -> Unit,
    commitSize: () -> Unit,
    dragProgress: MutableFloatState,
    initialRect: ResizeRect,
    content: @Composable () -> Unit,
) {
    // Reading .value here subscribes this composable, so a new rectangle recomposes the host and
    // rebuilds the preview state with it.
    val resizeRect = resizeRectState.value
    val fontScaleTenths = fontScaleTenthsState.intValue
    val ratio = layoutRatio.value
    // Keyed on the state holder, so the lambda keeps one identity across recompositions and
    // changes only when a different holder is passed in.
    val updateResize = remember(resizeRectState) {
        { rect: ResizeRect -> resizeRectState.value = rect }
    }
    // Like updateResize, this writes to the shared holder, and the read of intValue above makes
    // the host recompose when it changes.
    val setFontScaleTenths = remember(fontScaleTenthsState) {
        { tenths: Int -> fontScaleTenthsState.intValue = tenths }
    }
    // Not remembered: a new instance holding the latest values is built on every recomposition.
    val previewState = KeyboardResizePreviewState(
        resizeLimits,
        squareSnap,
        resizeRect,
        bottomPad,
        updateResize,
        baseline,
        fontScales,
        fontScaleStep,
        fontScaleTenths,
        ratio,
        selectedSplitMode,
        setFontScaleTenths,
        minLayoutRatio,
        maxLayoutRatio,
        setLayoutRatio,
        commitSize,
        dragProgress,
        initialRect,
    )
    // The given density replaces the surrounding LocalDensity, but only for content.
    CompositionLocalProvider(
        LocalDensity provides density,
        LocalKeyboardResizePreviewState provides previewState,
        content = content,
    )
}
