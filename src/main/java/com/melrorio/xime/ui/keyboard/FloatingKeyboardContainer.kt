package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The floating card [cardWidth] x [cardHeight] px in a window [hostWidth] x [hostHeight] px: moved
 * [offsetX] across from the centre and lifted [offsetY] from the bottom, never lower than
 * [minBottom], and kept inside the window (a card larger than the window stays centred on it).
 */
fun floatingCardRect(
    hostWidth: Float,
    hostHeight: Float,
    cardWidth: Float,
    cardHeight: Float,
    offsetX: Float,
    offsetY: Float,
    minBottom: Float,
): ResizeRect {
    val slackX = (hostWidth - cardWidth) / 2f
    val bounds = FloatingOffsetBounds(-slackX, slackX, minBottom, hostHeight - cardHeight)
    val left = slackX + bounds.clampX(offsetX)
    val bottom = hostHeight - bounds.clampY(offsetY)
    return ResizeRect(left, bottom - cardHeight, left + cardWidth, bottom)
}

/** The offsets (across from the centre, up from the bottom) that place [rect] in a window [hostWidth] x [hostHeight]. */
internal fun floatingOffsetsOf(rect: ResizeRect, hostWidth: Float, hostHeight: Float): Pair<Float, Float> =
    (rect.centerX - hostWidth / 2f) to (hostHeight - rect.bottom)

/**
 * The keyboard as a card over the app while [isFloating]: [content], [widthDp] x [heightDp], over
 * a footer [footerHeightDp] high, placed by [floatingCardRect] from [offsetXDp] / [offsetYDp]
 * (not below [minOffsetYDp]). A drag on the footer moves the card: [onMove] gets each step in px
 * as the change of the offsets (across, and down the screen), between [onMoveStart] and
 * [onMoveEnd]. A drag on the top-right corner resizes it, the left and bottom edges staying put;
 * [onResize] gets the new offsets and the new keyboard width and height, in px, once the drag ends.
 * [onPlaced] gets where the card is shown (left, top, width, height px). Docked, [content] is laid
 * out as it is, with a handle on top when [onUndock] is set: the keys follow a drag from it, and let
 * go [UndockTriggerDistance] or more above their place they float there ([onUndock] gets how far
 * they were moved: across and up, px). The card held at its lowest place and pulled on down, or
 * held there a moment, docks again through [onDock] when let go. A second's hold on the footer
 * locks the card's place and size (floating_geometry_locked): the footer no longer moves it and the
 * corner is gone, until half a second's hold unlocks it.
 */
@Composable
fun FloatingKeyboardContainer(
    isFloating: Boolean,
    widthDp: Int,
    heightDp: Int,
    footerHeightDp: Int,
    offsetXDp: Int,
    offsetYDp: Int,
    minOffsetYDp: Int,
    backgroundColor: Color,
    onMove: (Float, Float) -> Unit,
    onMoveStart: () -> Unit,
    onMoveEnd: () -> Unit,
    onResize: ((Float, Float, Float, Float) -> Unit)?,
    onPlaced: (Float, Float, Float, Float) -> Unit,
    onUndock: ((Float, Float) -> Unit)? = null,
    onDock: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    if (!isFloating) {
        if (onUndock == null) {
            content()
            return
        }
        val pull = remember { UndockPullState() }
        var dragged by remember { mutableStateOf(Offset.Zero) }
        val density = LocalDensity.current.density
        Box {
            Box(Modifier.graphicsLayer { translationX = dragged.x; translationY = dragged.y.coerceAtMost(0f) }) {
                content()
                UndockHandle(Modifier.align(Alignment.TopCenter), pull, Color.Gray.copy(alpha = 0.6f), Color.Gray)
            }
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .size(56.dp, 20.dp)
                    .pointerInput(Unit) {
                        fun reset() {
                            pull.pulling = false
                            pull.progress = 0f
                            dragged = Offset.Zero
                        }
                        detectDragGestures(
                            onDragStart = { pull.pulling = true },
                            onDragEnd = {
                                if (pull.progress >= 1f) onUndock(dragged.x, -dragged.y)
                                reset()
                            },
                            onDragCancel = { reset() },
                        ) { change, amount ->
                            change.consume()
                            dragged += amount
                            pull.progress = modeSwitchPullProgress(-dragged.y / density, dragged.x / density)
                        }
                    }
                    .testTag("undock-handle"),
            )
        }
        return
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current.density
        val configuration = LocalConfiguration.current
        val hostWidth = constraints.maxWidth.toFloat()
        val hostHeight = constraints.maxHeight.toFloat()
        val footerPx = footerHeightDp * density
        val minBottom = minOffsetYDp.coerceAtLeast(0) * density
        fun cardAt(offsetX: Float, offsetY: Float, width: Float, height: Float) =
            floatingCardRect(hostWidth, hostHeight, width, height + footerPx, offsetX, offsetY, minBottom)
        val card = cardAt(offsetXDp * density, offsetYDp * density, widthDp * density, heightDp * density)
        // The gestures outlive recompositions: they read the card as it is now.
        val current by rememberUpdatedState(card)
        val offsets by rememberUpdatedState(offsetXDp * density to offsetYDp * density)
        // The pull toward docking of the footer's drag; once armed, a hold counts too.
        val dock = remember { FloatingDockGesture() }
        val currentOnDock by rememberUpdatedState(onDock)
        val dockEpoch = dock.epochState.intValue
        LaunchedEffect(dockEpoch) { dock.trackDockHold(dockEpoch) }
        // The lock on the card's place and size, kept in the settings; a hold on the footer turns it over.
        val context = LocalContext.current
        val locked = remember { mutableStateOf(SettingsPreferences.getPrefsPublic(context).getBoolean("floating_geometry_locked", false)) }
        val holdPhase = remember { mutableStateOf(FloatingLockHoldPhase.Idle) }
        // A move tried on the locked card nudges it; while the footer is held an outline sweeps round the card.
        val nudge = remember { FloatingLockNudge() }
        val sweep = remember { FloatingLockSweep() }
        LaunchedEffect(nudge.epoch) {
            if (nudge.epoch > 0) {
                launch(block = FloatingLockFlashNudge(nudge))
                launch(block = FloatingLockShakeNudge(nudge))
            }
        }
        LaunchedEffect(holdPhase.value) {
            when (holdPhase.value) {
                FloatingLockHoldPhase.Holding -> {
                    sweep.alpha.snapTo(1f)
                    sweep.progress.snapTo(0f)
                    // Over the rest of the hold: a second to lock, half a second to unlock, the first 120 ms gone.
                    sweep.progress.animateTo(1f, tween(if (locked.value) 380 else 880, easing = LinearEasing))
                }
                FloatingLockHoldPhase.Done -> {
                    sweep.alpha.animateTo(0f, tween(300))
                    sweep.progress.snapTo(0f)
                }
                else -> sweep.progress.snapTo(0f)
            }
        }
        val hold = remember {
            FloatingFooterHoldGesture(
                locked,
                mutableStateOf({ phase: FloatingLockHoldPhase -> holdPhase.value = phase }),
                mutableStateOf({
                    locked.value = !locked.value
                    SettingsPreferences.setFloatingGeometryLocked(context, locked.value)
                }),
            )
        }
        // The card as a corner drag shows it, until the drag ends.
        var resized by remember { mutableStateOf<ResizeRect?>(null) }
        val shown = resized ?: card
        SideEffect { onPlaced(shown.left, shown.top, shown.width, shown.height) }
        Column(
            Modifier
                .offset { IntOffset(shown.left.roundToInt(), shown.top.roundToInt()) }
                .size((shown.width / density).dp, (shown.height / density).dp)
                .clip(RoundedCornerShape(12.dp))
                .background(backgroundColor)
                .drawWithCache(FloatingLockOutlineDraw(locked.value, Color.Gray, nudge, sweep))
                .testTag("floating-keyboard"),
        ) {
            Box(Modifier.fillMaxWidth().height((shown.height / density).dp - footerHeightDp.dp)) { content() }
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(footerHeightDp.dp)
                    // Held still for a second the footer locks the card's place and size (half a second unlocks it).
                    .pointerInput(Unit) { awaitEachGesture { with(hold) { run() } } }
                    .pointerInput(locked.value) {
                        if (locked.value) detectDragGestures(onDragStart = { nudge.trigger() }) { change, _ -> change.consume() }
                    }
                    .floatingKeyboardDragBarDrag(
                        locked.value,
                        rememberUpdatedState { _: Offset -> onMoveStart() },
                        rememberUpdatedState {
                            onMoveEnd()
                            if (dock.progress >= 1f) currentOnDock?.invoke()
                            dock.cancel()
                        },
                        rememberUpdatedState {
                            onMoveEnd()
                            dock.cancel()
                        },
                        rememberUpdatedState { change: PointerInputChange, amount: Offset ->
                            change.consume()
                            // The step is taken from where the card shows, so a card held at the
                            // window's edge leaves it as soon as the finger turns back.
                            val from = current
                            val (x, y) = floatingOffsetsOf(from, hostWidth, hostHeight)
                            val to = cardAt(x + amount.x, y - amount.y, from.width, from.height - footerPx)
                            val (toX, toY) = floatingOffsetsOf(to, hostWidth, hostHeight)
                            onMove(toX - offsets.first, offsets.second - toY)
                            // Within 12 dp of its lowest place, what the window's edge holds back of
                            // a pull down counts toward docking.
                            val nearDock = hostHeight - minBottom - to.bottom <= 12 * density
                            val heldBack = amount.y - (to.bottom - from.bottom)
                            dock.move(amount.x / density, heldBack / density, nearDock && currentOnDock != null)
                        },
                    )
                    .testTag("floating-drag-bar"),
                contentAlignment = Alignment.Center,
            ) {
                val gripColor = Color.Gray.copy(alpha = if (holdPhase.value == FloatingLockHoldPhase.Holding) 1f else 0.6f)
                FloatingFooterIndicator(
                    locked.value, gripColor, 14.dp, nudge,
                    if (locked.value) Modifier.testTag("floating-lock") else Modifier,
                )
            }
        }
        if (onResize != null && !locked.value) {
            val widthBounds = keyboardWidthBounds(configuration.screenWidthDp)
            val heightBounds = keyboardHeightBounds(configuration.screenHeightDp, isFloating = true)
            Box(
                Modifier
                    .offset { IntOffset((shown.right - 16 * density).roundToInt(), (shown.top - 16 * density).roundToInt()) }
                    .size(32.dp)
                    .pointerInput(hostWidth, hostHeight, widthBounds, heightBounds, footerPx) {
                        var start = current
                        detectDragGestures(
                            onDragStart = { start = current; resized = current },
                            onDragEnd = {
                                resized?.let { rect ->
                                    val (x, y) = floatingOffsetsOf(rect, hostWidth, hostHeight)
                                    onResize(x, y, rect.width, rect.height - footerPx)
                                }
                                resized = null
                            },
                            onDragCancel = { resized = null },
                        ) { change, amount ->
                            change.consume()
                            val rect = resized ?: start
                            // Within the keyboard's size bounds and the window.
                            val width = (rect.width + amount.x)
                                .coerceAtMost(minOf(widthBounds.last * density, hostWidth - rect.left))
                                .coerceAtLeast(widthBounds.first * density)
                            val height = (rect.height - footerPx - amount.y)
                                .coerceAtMost(minOf(heightBounds.last * density, rect.bottom - footerPx))
                                .coerceAtLeast(heightBounds.first * density)
                            resized = ResizeRect(rect.left, rect.bottom - height - footerPx, rect.left + width, rect.bottom)
                        }
                    }
                    .testTag("floating-resize-handle"),
            ) {
                Box(Modifier.align(Alignment.Center).size(12.dp).background(Color.Gray.copy(alpha = 0.8f), CircleShape))
            }
        }
    }
}
