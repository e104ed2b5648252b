package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tells that the floating card is locked: each [trigger] (a move tried on the locked card) flashes
 * the card's outline ([flash], FloatingLockFlashNudge) and shakes the footer's padlock ([shake],
 * FloatingLockShakeNudge).
 */
@Stable
class FloatingLockNudge {
    var epoch by mutableIntStateOf(0)
    val flash = Animatable(0f)
    val shake = Animatable(0f)

    fun trigger() {
        epoch += 1
    }
}

/** The outline drawn round the card while the footer is held toward locking: how far ([progress]) and how strong ([alpha]). */
@Stable
class FloatingLockSweep {
    val progress = Animatable(0f)
    val alpha = Animatable(1f)
}

/** The card's rounded corners, as it is clipped. */
private val FloatingCardCorner = 12.dp

/**
 * The left half of the card's outline, [inset] inside its edge: from the bottom's middle round the
 * lower and upper left corners to the top's middle ([halfWidth] across).
 */
internal fun halfPath(scope: CacheDrawScope, halfWidth: Float, inset: Float): AndroidPath = AndroidPath().apply {
    val r = with(scope) { FloatingCardCorner.toPx() }.coerceAtMost(minOf(halfWidth, scope.size.height / 2f))
    val bottom = scope.size.height - inset
    moveTo(halfWidth, bottom)
    lineTo(r, bottom)
    arcTo(Rect(inset, bottom - 2 * (r - inset), inset + 2 * (r - inset), bottom), 90f, 90f, false)
    lineTo(inset, r)
    arcTo(Rect(inset, inset, inset + 2 * (r - inset), inset + 2 * (r - inset)), 180f, 90f, false)
    lineTo(halfWidth, inset)
}

/** Draws the half outline [path] and its mirror image, so both sides grow from the footer alike. */
internal fun DrawScope.halves(path: AndroidPath, color: Color, stroke: Stroke) {
    drawPath(path, color, style = stroke)
    scale(-1f, 1f, center) { drawPath(path, color, style = stroke) }
}

/**
 * The footer's grip: a bar, or while the card is locked ([visible]) a padlock [radius] high that
 * [nudge] shakes.
 */
@Composable
fun FloatingFooterIndicator(visible: Boolean, color: Color, radius: Dp, nudge: FloatingLockNudge?, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().drawBehind(FloatingLockHandleDraw(visible, color, radius.value, nudge)))
}
