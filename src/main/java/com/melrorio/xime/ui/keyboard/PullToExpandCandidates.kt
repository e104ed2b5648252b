package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.LocalContentColor
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The candidate strip, which pulled past either end by [threshold] px expands the candidate page
 * ([onExpand]), or collapses it ([onCollapse], when given): the strip follows the finger and fades
 * (RubberBand, OverscrollPullConnection), and the hint, in [color], fades in at the end.
 */
@Composable
fun PullToExpandCandidates(
    enabled: Boolean,
    onExpand: () -> Unit,
    color: Color,
    modifier: Modifier = Modifier,
    onCollapse: (() -> Unit)? = null,
    threshold: Float = with(LocalDensity.current) { 48.dp.toPx() },
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val band = remember(threshold) { RubberBand(scope, haptic, threshold) }
    // The connection outlives a recomposition: it reads the latest values through these states.
    val enabledState = remember { mutableStateOf(enabled) }.apply { value = enabled }
    val collapsing = remember { mutableStateOf(false) }.apply { value = onCollapse != null }
    val collapseAction = remember { mutableStateOf<(() -> Unit)?>(null) }.apply { value = onCollapse }
    val expandAction = remember { mutableStateOf(onExpand) }.apply { value = onExpand }
    val connection = remember(band) { OverscrollPullConnection(band, enabledState, collapsing, collapseAction, expandAction) }
    Box(modifier.nestedScroll(connection), contentAlignment = Alignment.CenterEnd) {
        Box(Modifier.graphicsLayer(RubberBandGraphicsLayer(band, 0))) { content() }
        CompositionLocalProvider(LocalContentColor provides color) {
            PullHint(band, IntOffset.Zero, if (onCollapse != null) "收起" else "展开")
        }
    }
}

/** The word a pulled [band] releases to, placed at [offset] and shown as the band comes near its threshold. */
@Composable
fun PullHint(band: RubberBand, offset: IntOffset, label: String) {
    Text(
        label,
        Modifier.offset { offset }.graphicsLayer(RubberBandGraphicsLayer(band, 1)),
        color = LocalContentColor.current, fontSize = 13.sp,
    )
}
