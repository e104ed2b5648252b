/*
 * Draws an overlay that grows in while `state.holding` is true. It has two lock bubbles, placed by
 * `spaceVoiceLockLayout`, and an optional cancel button with a red zone above the space key. When
 * `state.locked` turns true it plays a short flash on `state.lockedSide`. `SpaceVoiceLockLayer`
 * reads the mutable `SpaceVoiceLockState` on every frame and writes back the pixel metrics and
 * window bounds. It turns the state's flags into animated levels and does all drawing in one
 * `drawBehind` pass: zones first, then the cancel button, then the bubbles. The two top-level
 * predicates decide cancel and lock arming from plain inputs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min


/**
 * Shared cancel colour for the cancel zone fill, the cancel button fill, halo and ring, and the
 * icon tint.
 */
val SPACE_VOICE_CANCEL_RED = Color(0xFFE5534B)

@Composable
fun SpaceVoiceLockLayer(
    state: SpaceVoiceLockState?,
    accent: Color,
    buttonBackground: Color,
    modifier: Modifier,
) {
    // With no state the layer emits nothing, so no bounds or metrics get written back to any
    // state.
    if (state == null) return

    val density = LocalDensity.current
    // Keyed on density so the dp-to-px conversion reruns when density changes. It is assigned to
    // `state.metrics` on every composition, so whatever reads `state.metrics` uses the same pixel
    // values as the drawing below.
    val metrics = remember(density) {
        with(density) {
            // radius, margin, reach, slop, zone, gap
            SpaceVoiceLockMetrics(26.dp.toPx(), 24.dp.toPx(), 168.dp.toPx(), 8.dp.toPx(), 64.dp.toPx(), 12.dp.toPx())
        }
    }.also { state.metrics = it }

    val lockPainter = rememberVectorPainter(Icons.Default.Lock)
    val cancelPainter = rememberVectorPainter(Icons.Default.Close)
    // Reaches 1 with a bouncy spring when a hold starts and falls back to 0 in 140 ms. Because a
    // spring can overshoot past 1, the drawing clamps it to `p` for alpha but not for size.
    val holdProgress by animateFloatAsState(
        targetValue = if (state.holding) 1f else 0f,
        animationSpec = if (state.holding) {
            spring(dampingRatio = 0.62f, stiffness = 520f)
        } else {
            tween(durationMillis = 140, easing = FastOutSlowInEasing)
        },
        label = "voiceLockShown",
    )
    // The lock level lights only when `lockReady` is set and `side` is negative. A `side` of 0
    // lights neither bubble.
    val leftArmed by animateFloatAsState(
        targetValue = if (state.lockReady && state.side < 0) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "voiceLockLeft",
    )
    val rightArmed by animateFloatAsState(
        targetValue = if (state.lockReady && state.side > 0) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "voiceLockRight",
    )
    // Requires `holding` as well, so the cancel glow drops as soon as the hold ends, even if
    // `cancelArmed` stays set.
    val cancelArmed by animateFloatAsState(
        targetValue = if (state.holding && state.cancelShown && state.cancelArmed) 1f else 0f,
        animationSpec = tween(durationMillis = 140),
        label = "voiceCancelArmed",
    )
    val completedProgress = remember { Animatable(0f) }
    val completedVisible = remember { mutableStateOf(false) }

    // Keyed on `locked`, so each flip cancels any running flash and restarts. Unlocking resets the
    // flash at once. Locking shows it for one 330 ms 0→1 run and then hides it.
    LaunchedEffect(state.locked) {
        if (!state.locked) {
            completedProgress.snapTo(0f)
            completedVisible.value = false
            return@LaunchedEffect
        }

        completedVisible.value = true
        completedProgress.snapTo(0f)
        completedProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 330, easing = FastOutSlowInEasing),
        )
        completedVisible.value = false
    }

    // While the lock flash is showing only the locked side counts as armed.
    fun armedOf(side: Int) = when {
        // This branch uses `completedVisible` rather than `completedProgress`, so the full lit
        // look holds for the whole flash.
        completedVisible.value -> if (side == state.lockedSide) 1f else 0f
        side < 0 -> leftArmed
        else -> rightArmed
    }

    // Both tints are the opaque button background moved 12% towards their colour. The armed level
    // later blends them the rest of the way.
    val cancelTint = lerp(buttonBackground.copy(alpha = 1f), SPACE_VOICE_CANCEL_RED, 0.12f)
    val lockTint = lerp(buttonBackground.copy(alpha = 1f), accent, 0.12f)
    val overlayModifier = modifier
        .onGloballyPositioned { coordinates ->
            state.host = coordinates.boundsInWindow()
            state.keyboardLeftInWindow = coordinates.boundsInWindow().left
            state.keyboardTopInWindow = coordinates.boundsInWindow().top
        }
        .drawBehind {
            // Skips all drawing once the hold has nearly faded out and no flash is running, so the
            // 140 ms fade-out does not keep painting at near-zero alpha.
            if (!completedVisible.value && holdProgress <= 0.01f) return@drawBehind
            // A null layout draws nothing for this frame.
            val layout = spaceVoiceLockLayout(state.host, state.space, metrics) ?: return@drawBehind
            val left = layout.left
            val right = layout.right
            val origin = state.host.topLeft
            val progress = if (completedVisible.value) 1f else holdProgress
            val p = progress.coerceIn(0f, 1f)
            // Bubbles grow from 60% to 100% of `metrics.radius`. For example, with a 26 dp radius
            // at progress 0.5 the scale is (0.2+0.6)·26 = 20.8 dp.
            val visualScale = (progress * 0.4f + 0.6f) * metrics.radius
            val zoneRadius = layout.zone

            // Zones and the cancel area are hidden during the flash, leaving only the locked
            // bubble.
            if (!completedVisible.value) {
                clipRect {
                    val frameSize = size
                    // Union of both side zones, cut out of the cancel area below.
                    var union = Path()

                    listOf(-1, 1).forEach { bubbleSide ->
                        val center = (if (bubbleSide < 0) left else right) - origin
                        // Each zone is a circle plus a rectangle running from the view top (and
                        // past it) to the circle's bottom, and outwards from the circle centre to
                        // past the outer edge. So the target covers the whole outer column above
                        // the bubble.
                        val bubble = Path().apply {
                            addOval(Rect(center, zoneRadius))
                            if (bubbleSide > 0) {
                                addRect(Rect(center.x, -zoneRadius, frameSize.width + zoneRadius, center.y + zoneRadius))
                            } else {
                                addRect(Rect(-zoneRadius, -zoneRadius, center.x, center.y + zoneRadius))
                            }
                        }
                        // The union is built from the zones drawn so far, so after the loop it
                        // covers both zones. It is used only for the cancel cut-out.
                        val clip = Path().apply { op(union, bubble, PathOperation.Union) }
                        val lit = armedOf(bubbleSide)
                        // Zone fill alpha goes from 0.07 when idle to 0.29 when armed, scaled by
                        // `p`.
                        drawPath(bubble, color = accent.copy(alpha = (lit * 0.22f + 0.07f) * p))
                        val strokeWidth = (0.5f * lit + 1.5f).dp.toPx()
                        val stroke = Stroke(width = strokeWidth)
                        val strokeColor = accent.copy(alpha = (lit * 0.4f + 0.55f) * p)
                        // Compose angles run clockwise from 3 o'clock. The right zone starts at
                        // 90° (bottom) and sweeps through 9 o'clock to the top. The left zone
                        // starts at −90° (top) and sweeps through 3 o'clock to the bottom. Either
                        // way the stroked half faces the keyboard centre.
                        drawArc(
                            color = strokeColor,
                            startAngle = if (bubbleSide > 0) 90f else -90f,
                            sweepAngle = 180f,
                            useCenter = false,
                            topLeft = center - Offset(zoneRadius, zoneRadius),
                            size = Size(zoneRadius * 2f, zoneRadius * 2f),
                            style = stroke,
                        )
                        // Strokes the zone's bottom edge out to the view edge. The top edge lies
                        // at or above the view top and is not stroked.
                        drawLine(
                            color = strokeColor,
                            start = Offset(center.x, center.y + zoneRadius),
                            end = Offset(if (bubbleSide > 0) frameSize.width else 0f, center.y + zoneRadius),
                            strokeWidth = strokeWidth,
                        )
                        union = clip
                    }

                    if (state.cancelShown) {
                        val space = state.space
                        // Places the cancel boundary one space-key height above the space key's
                        // top, in local coordinates. For example, with the space key at window y
                        // 900–960 and the host top at 600, the result is 900−60−600 = 240.
                        val cancelBottom = space.top - (space.bottom - space.top) - origin.y
                        // If that line is at or above the overlay top, no cancel zone is painted,
                        // but the cancel button below is still drawn.
                        if (cancelBottom > 0f) {
                            val cancelArea = Path().apply { addRect(Rect(0f, 0f, frameSize.width, cancelBottom)) }
                            val cancelZone = Path().apply { op(cancelArea, union, PathOperation.Difference) }
                            drawPath(
                                cancelZone,
                                color = SPACE_VOICE_CANCEL_RED.copy(alpha = (cancelArmed * 0.17f + 0.05f) * p),
                            )
                        }
                    }
                }
            }

            if (state.cancelShown && !completedVisible.value) {
                val meterScale = (cancelArmed * 0.12f + 1f) * visualScale
                val meterOrigin = layout.cancel - origin
                // Both the button and the bubbles start 8 dp lower and rise into place as `p`
                // reaches 1.
                val meterCenter = meterOrigin + Offset(0f, 8.dp.toPx() * (1f - p))
                drawShadowed(meterCenter, meterScale, p)
                if (cancelArmed > 0f) {
                    drawCircle(
                        color = SPACE_VOICE_CANCEL_RED.copy(alpha = cancelArmed * 0.22f * p),
                        radius = meterScale * 1.25f,
                        center = meterCenter,
                    )
                }
                drawCircle(
                    color = lerp(cancelTint, SPACE_VOICE_CANCEL_RED, cancelArmed).copy(alpha = p),
                    radius = meterScale,
                    center = meterCenter,
                )
                drawCircle(
                    color = SPACE_VOICE_CANCEL_RED.copy(alpha = (1f - cancelArmed) * 0.6f * p),
                    radius = meterScale,
                    center = meterCenter,
                    style = Stroke(width = 1.5.dp.toPx()),
                )
                // `meterScale` is a radius, so the icon's side is 0.9 of a radius, which is 45% of
                // the button's diameter.
                val iconMeterSize = meterScale * 0.9f
                val iconMeterOrigin = Offset(
                    x = meterCenter.x - iconMeterSize / 2f,
                    y = meterCenter.y - iconMeterSize / 2f,
                )
                // The painter draws at the origin, so the canvas is shifted to the icon corner.
                // The `finally` shifts it back, keeping later draws unaffected even if `draw`
                // throws.
                drawContext.transform.translate(iconMeterOrigin.x, iconMeterOrigin.y)
                try {
                    with(cancelPainter) {
                        draw(
                            size = Size(iconMeterSize, iconMeterSize),
                            alpha = p,
                            colorFilter = BlendModeColorFilter(
                                lerp(SPACE_VOICE_CANCEL_RED, Color.White, cancelArmed),
                                BlendMode.SrcIn,
                            ),
                        )
                    }
                } finally {
                    drawContext.transform.translate(-iconMeterOrigin.x, -iconMeterOrigin.y)
                }
            }

            listOf(-1, 1).forEach { bubbleSide ->
                if (completedVisible.value && bubbleSide != state.lockedSide) return@forEach
                val lit = armedOf(bubbleSide)
                val bubbleOrigin = if (bubbleSide < 0) left else right
                val finger = state.finger
                val maxPull = 8.dp.toPx()
                // The bubble leans towards the finger by at most maxPull.
                val pull = if (finger.isSpecified) {
                    val offset = finger - bubbleOrigin
                    val distance = offset.getDistance()
                    if (distance <= maxPull || distance == 0f) {
                        offset
                    } else {
                        offset * (maxPull / distance)
                    }
                } else {
                    Offset.Zero
                }
                // Multiplying by `lit` keeps an unarmed bubble still and eases the lean in as it
                // arms.
                val attraction = pull * lit
                val bubbleScale = (lit * 0.12f + 1f) * visualScale
                val bubbleHalo = bubbleScale * 1.25f
                val shifted = bubbleOrigin - origin + attraction + Offset(0f, 8.dp.toPx() * (1f - p))
                // Clamps the centre so the halo stays inside the view. The `max()` keeps the upper
                // bound no lower than the lower bound when the view is narrower than the halo's
                // diameter, because `coerceIn` throws on an inverted range.
                val bubbleCenter = Offset(
                    x = shifted.x.coerceIn(bubbleHalo, max(bubbleHalo, size.width - bubbleHalo)),
                    y = shifted.y.coerceIn(bubbleHalo, max(bubbleHalo, size.height - bubbleHalo)),
                )
                drawShadowed(bubbleCenter, bubbleScale, p)
                if (lit > 0f) {
                    drawCircle(
                        color = accent.copy(alpha = lit * 0.22f * p),
                        radius = bubbleHalo,
                        center = bubbleCenter,
                    )
                }
                drawCircle(
                    color = lerp(lockTint, accent, lit).copy(alpha = p),
                    radius = bubbleScale,
                    center = bubbleCenter,
                )
                drawCircle(
                    color = accent.copy(alpha = (1f - lit) * 0.55f * p),
                    radius = bubbleScale,
                    center = bubbleCenter,
                    style = Stroke(width = 1.5.dp.toPx()),
                )

                // Only the locked side ripples, and it follows `completedProgress` from 0 to 1
                // over the flash.
                val completedAlpha = if (bubbleSide == state.lockedSide) completedProgress.value else 0f
                if (completedAlpha > 0f) {
                    val edge = minOf(
                        bubbleCenter.x,
                        size.width - bubbleCenter.x,
                        bubbleCenter.y,
                        size.height - bubbleCenter.y,
                    )
                    val rippleStroke = 3.dp.toPx()
                    val rippleBase = 2.dp.toPx() + bubbleScale
                    // The ripple grows 6 dp beyond 2 dp outside the bubble. It is capped at the
                    // nearest view edge minus half the stroke, so the ring is never cut off by the
                    // view bounds.
                    val rippleRadius = min(6.dp.toPx() * completedAlpha + rippleBase, edge - rippleStroke / 2f)
                    drawCircle(
                        color = accent.copy(alpha = completedAlpha * 0.9f),
                        radius = rippleRadius,
                        center = bubbleCenter,
                        style = Stroke(width = rippleStroke),
                    )
                    drawCircle(
                        color = Color.White.copy(alpha = completedAlpha * 0.95f),
                        radius = bubbleScale - 1.5.dp.toPx(),
                        center = bubbleCenter,
                        style = Stroke(width = 2.dp.toPx()),
                    )
                    drawCircle(
                        color = Color.White.copy(alpha = completedAlpha * 0.16f),
                        radius = bubbleScale,
                        center = bubbleCenter,
                    )
                }

                val bubbleIconSize = bubbleScale * 0.95f
                // The icon is nudged up by 6% of its size within the circle.
                val bubbleIconOrigin = Offset(
                    x = bubbleCenter.x - bubbleIconSize / 2f,
                    y = bubbleCenter.y - bubbleIconSize / 2f - bubbleIconSize * 0.06f,
                )
                drawContext.transform.translate(bubbleIconOrigin.x, bubbleIconOrigin.y)
                try {
                    with(lockPainter) {
                        draw(
                            size = Size(bubbleIconSize, bubbleIconSize),
                            alpha = p,
                            colorFilter = BlendModeColorFilter(lerp(accent, Color.White, lit), BlendMode.SrcIn),
                        )
                    }
                } finally {
                    drawContext.transform.translate(-bubbleIconOrigin.x, -bubbleIconOrigin.y)
                }
            }
        }

    Box(modifier = overlayModifier, contentAlignment = Alignment.TopStart) {
        // These empty boxes have no size or drawing. They only expose which parts are showing,
        // under test tags.
        if (state.holding) Box(Modifier.testTag("space-voice-lock-button"))
        if (state.holding && state.cancelShown) Box(Modifier.testTag("space-voice-cancel-button"))
        if (completedVisible.value) Box(Modifier.testTag("space-voice-lock-flash"))
    }
}

/**
 * Draws two black circles below the given circle as a soft shadow. The outer one is 3 dp larger
 * and 2.5 dp lower at 10% alpha; the inner one is 1 dp larger and 1 dp lower at 16% alpha. Both
 * are scaled by `progress`.
 */
fun DrawScope.drawShadowed(center: Offset, radius: Float, progress: Float) {
    drawCircle(
        color = Color.Black.copy(alpha = 0.10f * progress),
        radius = radius + 3.dp.toPx(),
        center = Offset(center.x, center.y + 2.5.dp.toPx()),
    )
    drawCircle(
        color = Color.Black.copy(alpha = 0.16f * progress),
        radius = radius + 1.dp.toPx(),
        center = Offset(center.x, center.y + 1.dp.toPx()),
    )
}

/**
 * Screen y grows downwards, so a negative `dy` means an upward move. Once `armed` is passed in as
 * true, the result stays true whatever `dy` is, until `locked`. `locked` always wins: with
 * threshold 40, `dy` −50 arms, −30 arms only if already armed, and any value gives false when
 * locked.
 */
fun spaceVoiceCancelArmed(dy: Float, threshold: Float, locked: Boolean, armed: Boolean): Boolean =
    !locked && (dy < -threshold || armed)

/**
 * `&&` binds tighter than `||`, so this reads as armed || (ready && inZone). An armed lock stays
 * armed even after the finger leaves the zone.
 */
fun spaceVoiceLockArmed(armed: Boolean, ready: Boolean, inZone: Boolean): Boolean =
    armed || ready && inZone

