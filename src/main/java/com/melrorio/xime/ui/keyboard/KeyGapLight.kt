/*
 * Draws a light through the gaps between keys and animates it from key presses.
 * rememberKeyGapLight creates one shared KeyGapLightField. KeyGapLightLayer draws that field over
 * the whole layer and starts its flow collectors. keyGapLightSource gives each key a Modifier that
 * registers a token, reports the key's bounds and turns presses into taps and timed holds. The
 * remaining composables each watch one value and update the field when it changes. Settings reach
 * the field through SideEffect, so they match the last successful composition.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import java.io.Serializable
import kotlin.math.abs

/**
 * The default is null, so keyGapLightSource returns a plain Modifier wherever no field is
 * provided.
 */
val LocalKeyGapLight = staticCompositionLocalOf<KeyGapLightField?> { null }


val LocalKeyboardCoveredBySymbols = compositionLocalOf { false }

/**
 * A field exists only when both the gapLight preference and the enabled argument are true. Because
 * remember sits inside that branch, switching either off drops the field, and switching back on
 * creates a new one.
 */
@Composable
fun rememberKeyGapLight(enabled: Boolean = true): KeyGapLightField? {
    val config = LocalKeyboardInputPreferences.current.gapLight
    return if (config.enabled && enabled) {
        val field = remember { KeyGapLightField() }
        SideEffect { field.config = config }
        field
    } else {
        null
    }
}

@Composable
fun KeyGapLightLayer(
    field: KeyGapLightField?,
    modifier: Modifier,
) {
    field ?: return
    val activePalette = LocalKeyboardPalette.current
    // The palette accent is used when a keyboard palette exists; otherwise the theme primary color
    // is used.
    val lightColor = activePalette?.accent ?: MaterialTheme.colorScheme.primary
    val paintDensity = LocalDensity.current
    val cornerRadius = LocalKeyCornerRadius.current
    val cornerRadiusPx = with(paintDensity) { cornerRadius.toPx() }
    val preferences = LocalKeyboardInputPreferences.current
    // Caps count as translucent when frosted glass is on, or when the palette's key or function
    // color has alpha below 1.
    val translucent = preferences.frostedGlass.enabled ||
        (
            activePalette != null &&
                (activePalette.key.alpha < 1f || activePalette.function.alpha < 1f)
            )
    val density = paintDensity.density
    SideEffect {
        // The mask is cleared only when the radius actually changes, not on every recomposition.
        if (field.cornerRadius != cornerRadiusPx) {
            field.cornerRadius = cornerRadiusPx
            field.mask = null
        }
        field.translucentCaps = translucent
        field.pixelsPerDp = density
    }
    // This is null when the voice preference is off, and the effect below then returns at once.
    // Keying the effect on it restarts collection whenever it changes.
    val handleVoice = LocalKeyGapLightVoice.current.takeIf { preferences.gapLight.voice }
    LaunchedEffect(field, handleVoice) {
        handleVoice ?: return@LaunchedEffect
        // Collector kind 0 converts each new level to Float and passes it to field.voice.
        snapshotFlow { handleVoice() }.collect(KeyGapLightLayerCollector(field, 0))
    }
    LaunchedEffect(field) {
        // Each time running becomes true, collector kind 1 runs the frame loop until nothing is
        // left to animate.
        snapshotFlow { field.running }.collect(KeyGapLightLayerCollector(field, 1))
    }
    Spacer(
        modifier
            .onGloballyPositioned {
                field.layer = it
                // Every re-layout stores the new coordinates and clears net, so a net built for
                // the old layout is not kept.
                field.net = null
            }
            .graphicsLayer {
                return@graphicsLayer
            }
            .drawBehind { field.draw(this, lightColor) },
    )
}

@Composable
fun KeyGapLightUncover(field: KeyGapLightField?) {
    field ?: return
    val covered = LocalKeyboardCoveredBySymbols.current
    // The last covered value is kept in a remembered array. It starts equal to the current value,
    // so the first composition does not mark the field.
    val prev = remember(field) { booleanArrayOf(covered) }
    LaunchedEffect(field, covered) {
        if (prev[0] != covered) {
            // A flip in either direction sets uncovered. The array is then updated, so the next
            // launch compares against this value.
            field.uncovered = true
        }
        prev[0] = covered
    }
}

@Composable
fun KeyGapLightCase(
    field: KeyGapLightField?,
    shifted: Boolean,
) {
    field ?: return
    val prev = remember(field) { booleanArrayOf(shifted) }
    SideEffect {
        if (prev[0] != shifted) {
            prev[0] = shifted
            field.cornerRadius = field.cornerRadius
        }
    }
}

@Composable
fun KeyGapLightMode(
    field: KeyGapLightField?,
    mode: Serializable,
    sweepIfEntry: Boolean = true,
) {
    field ?: return
    // This holds the last seen mode, compared with equals. The first mode is stored at once, so no
    // wave fires on entry, only on a later, different mode.
    val fired = remember(field) { arrayOf<Any>(mode) }
    SideEffect {
        if (fired[0] == mode) return@SideEffect
        // fired is updated before the guards run. A change skipped because the feature is off,
        // motion is disabled or no layout exists yet will not fire later when those conditions
        // change.
        fired[0] = mode
        val config = field.config
        if (!config.enabled || !config.switch) return@SideEffect
        val scale = field.motionScale?.scaleFactor ?: 1f
        if (scale <= 0f) return@SideEffect
        val net = field.ensureNet() ?: return@SideEffect
        val layer = field.layer?.takeIf { it.isAttached } ?: return@SideEffect
        val size = layer.size
        // The wave starts from field.centerOf(lastTouch, net). A null result means no wave.
        val origin = field.centerOf(field.lastTouch, net) ?: return@SideEffect
        field.wave(origin, sweepIfEntry, size.width, size.height, scale)
    }
}

@Composable
fun keyGapLightSource(
    kind: GapLightKind,
    hold: Long? = null,
    trigger: KeyGapLightTrigger? = null,
    plain: Boolean = false,
): Modifier {
    val field = LocalKeyGapLight.current ?: return Modifier
    // This identity object is the key's handle in the field. It is remembered per field, so it
    // survives recomposition.
    val token = remember(field) { Any() }
    val metrics = scaledKeyVisualPadding()
    val dp = LocalDensity.current
    val dir = LocalLayoutDirection.current
    // The key's visual padding in pixels, ordered left, top, right, bottom, with left and right
    // resolved for the layout direction.
    val m = remember(metrics, dp, dir) {
        floatArrayOf(
            with(dp) { metrics.calculateLeftPadding(dir).toPx() },
            with(dp) { metrics.calculateTopPadding().toPx() },
            with(dp) { metrics.calculateRightPadding(dir).toPx() },
            with(dp) { metrics.calculateBottomPadding().toPx() },
        )
    }
    // These states let the long-lived pointerInput and layout callbacks read the latest values
    // without restarting, because pointerInput is keyed only on field.
    val k = rememberUpdatedState(kind)
    val p = rememberUpdatedState(m)
    val h = rememberUpdatedState(hold)
    val t = rememberUpdatedState(trigger)
    if (trigger != null) {
        DisposableEffect(trigger, field, token) {
            trigger.bind(field, token)
            onDispose { trigger.unbind(token) }
        }
        SideEffect {
            trigger.kind = kind
        }
    }
    DisposableEffect(field, token) {
        onDispose { field.holdEnd(token) }
    }
    if (plain) {
        // A plain source also taps once when it enters composition or its field changes.
        LaunchedEffect(field, token) {
            field.tap(token, k.value)
        }
    }
    SideEffect {
        field.register(token)
    }
    return Modifier
        .onGloballyPositioned {
            field.place(token, it, p.value)
        }
        .pointerInput(field) {
            awaitEachGesture {
                // The Initial pass with requireUnconsumed false sees the down before child
                // handlers do, even when they consume it, so every touch reaches press.
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                val k0 = k.value
                field.press(token, k0)
                if (k0 == GapLightKind.RISE || k0 == GapLightKind.SWEEP) {
                    // With a trigger set, RISE and SWEEP gestures end after press and never tap
                    // from here.
                    if (t.value != null) return@awaitEachGesture
                    // A tap counts only if the pointer stays within the touch slop and lifts before a long press.
                    var moved = false
                    var upTime = -1L
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        val change = event.changes.firstOrNull { it.id == down.id }
                        if (change != null) {
                            if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
                                moved = true
                            }
                            if (change.pressed) continue
                            // upTime stays -1 if the pointer drops out of the event without a
                            // release, so that gesture never taps.
                            upTime = change.uptimeMillis
                        }
                        break
                    }
                    // Example: a down at 1000 ms and an up at 1300 ms, with a 400 ms long-press
                    // timeout, gives 300 < 400, so the key taps if it never moved past the slop.
                    if (upTime >= 0L && !moved &&
                        upTime - down.uptimeMillis < viewConfiguration.longPressTimeoutMillis
                    ) {
                        field.tap(token, k0)
                    }
                    return@awaitEachGesture
                }
                // A null hold ends the gesture here and skips tracking. A hold of 0 or less still
                // tracks but adds nothing.
                val h0 = h.value ?: return@awaitEachGesture
                val config = field.config
                if (config.enabled && config.hold && h0 > 0L) {
                    val scale = field.motionScale?.scaleFactor ?: 1f
                    if (!(scale <= 0f)) {
                        val net = field.ensureNet()
                        if (net != null) {
                            val id = field.netKeys[token]
                            if (id != null && net.has(id)) {
                                field.holdEnd(token)
                                // At most 8 holds are kept, and the oldest is dropped to make
                                // room.
                                if (field.holds.size >= 8) {
                                    field.holds.removeAt(0)
                                }
                                // h0 is multiplied by 1,000,000, so a hold of 500 becomes
                                // 500,000,000 ns in the frame loop, which then turns it into a
                                // pulse.
                                field.holds.add(
                                    KeyGapLightField.Hold(
                                        token,
                                        net.left(id),
                                        net.top(id),
                                        net.right(id),
                                        net.bottom(id),
                                        1_000_000L * h0,
                                    ),
                                )
                                // Setting running starts an idle frame loop, and the stamp change
                                // lets readers see the new hold.
                                field.running = true
                                field.stamp.intValue++
                            }
                        }
                    }
                }
                // The hold ends on release, on another finger going down, or on moving past the touch slop.
                try {
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        val change = event.changes.firstOrNull { it.id == down.id }
                        if (change == null || !change.pressed) break
                        if (event.changes.any { it.id != down.id && it.pressed && !it.previousPressed }) break
                        val delta = change.position - down.position
                        // Slop is checked per axis here, not as a distance as in the tap path.
                        if (abs(delta.x) > viewConfiguration.touchSlop) break
                        if (abs(delta.y) > viewConfiguration.touchSlop) break
                    }
                } finally {
                    // finally also ends the hold when the gesture coroutine is cancelled, for
                    // example when pointerInput restarts.
                    field.holdEnd(token)
                }
            }
        }
}
