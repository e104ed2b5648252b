/*
 * Marks a settings row as a search target: when anchors are enabled, a focus request can scroll it
 * into view and fade in a tinted highlight around it. The requester, animated alpha and measured
 * size are handed to animateSearchAnchorFocus whenever the shared request or anchor id changes.
 * The highlight is drawn over the content while the alpha is above zero.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

fun Modifier.settingsSearchAnchor(
    anchorId: String,
    warningPaddingXDp: Dp = 0.dp,
    warningPaddingYDp: Dp = 0.dp
): Modifier = composed {
    val enabled = LocalSettingsSearchAnchors.current
    // With anchors off, a plain Modifier is returned, so no requester, effect or highlight is set
    // up.
    if (!enabled) return@composed Modifier

    val requester = remember { BringIntoViewRequester() }
    val warningAlpha = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Filled by onSizeChanged below; stays zero until the first layout.
    val size = remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current

    DisposableEffect(anchorId) {
        onDispose {}
    }

    val request = SettingsSearchFocus.request
    // Keyed on both the request and the id, so a new request restarts the animation.
    LaunchedEffect(request, anchorId) {
        animateSearchAnchorFocus(request, anchorId, scope, density, requester, warningAlpha, size)
    }

    val warningColor = MaterialTheme.colorScheme.primary

    Modifier
        .bringIntoViewRequester(requester)
        .onSizeChanged { size.value = it }
        .drawWithContent {
            // Content is drawn first so the highlight sits on top of it.
            drawContent()
            val alpha = warningAlpha.value
            if (alpha > 0f) {
                // Tinted rounded highlight that extends past the anchor's bounds by the given padding.
                val padX = warningPaddingXDp.toPx()
                val padY = warningPaddingYDp.toPx()
                val topLeft = Offset(-padX, -padY)
                // For example, a 100×40 px row with padX 8 and padY 4 gets a 116×48 box starting
                // at (-8, -4).
                val outer = Size(this.size.width + padX * 2f, this.size.height + padY * 2f)
                // At full animated alpha the fill is only 0.2 opaque.
                drawRoundRect(
                    color = warningColor.copy(alpha = alpha * 0.2f),
                    topLeft = topLeft,
                    size = outer,
                    cornerRadius = CornerRadius(12.dp.toPx())
                )
            }
        }
        .testTag("settings-search-anchor:$anchorId")
}
