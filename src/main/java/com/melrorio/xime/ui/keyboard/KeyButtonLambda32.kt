/*
 * Bundles the bodies of many one-argument callbacks into one Function1, and classId, fixed at
 * construction, selects which body runs on each invoke. Every body reads or writes the same two
 * MutableState holders passed in, so one instance links a Compose event (a tap, a layout pass, a
 * disposal, a camera error) to the state it updates. Bodies 7 and 10 return a new object built
 * around both states, while every other body stores its results and returns Unit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$2$1$invoke$$inlined$onDispose$1`
import com.melrorio.xime.MainActivityOnDispose
import com.melrorio.xime.clipboard.sync.WindowsDevices
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.ocr.OcrCameraPanelLambda23
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Several one-argument lambda bodies sharing one class; classId picks the body.
class KeyButtonLambda32(
    private val valueState: MutableState<Any?>,
    private val flagState: MutableState<Any?>,
    private val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val primary = this.valueState
        val secondary = this.flagState
        when (this.classId) {
            0 -> {
                var text = p1 as String?
                (primary.value as KeyGestureActions).onPress.invoke()
                try {
                    when {
                        else -> {
                            // A non-null callback in the second state receives the tapped text in
                            // place of the normal onTap action. onPress has already run either
                            // way, and the finally block runs onRelease even if the callback or
                            // onTap throws.
                            val onPopupCandidate = secondary.value as Function1<String?, Unit>?
                            if (onPopupCandidate != null) {
                                onPopupCandidate(text)
                            } else (primary.value as KeyGestureActions).onTap.invoke()
                        }
                    }
                } finally {
                    (primary.value as KeyGestureActions).onRelease.invoke()
                }
                return Unit
            }

            1 -> {
                var bounds = p1 as Rect?
                primary.value = bounds
                // Set after the bounds are stored, so a reader that sees true also finds the new
                // value, which may be null.
                secondary.value = true
                return Unit
            }

            2 -> {
                var coordinates = p1 as LayoutCoordinates
                // Bounds are measured relative to the root layout with clipping on (second
                // argument true), so a key partly hidden by a clipping parent yields a smaller
                // rectangle.
                primary.value = coordinates.let { coords ->
                    coords.findRootCoordinates()
                        .localBoundingBoxOf(
                            coords,
                            true
                        )
                }
                // The second state becomes true on each layout pass to mark that bounds are known,
                // and nothing in this body resets it.
                secondary.value = true
                return Unit
            }

            3 -> {
                var coordinates = p1 as LayoutCoordinates
                // The first state gets the x position in window space, while the second gets the
                // top-left corner relative to the root, so the two states hold different
                // coordinate spaces.
                primary.value = coordinates.localToWindow(Offset.Zero).x
                secondary.value = coordinates.let { coords ->
                    coords.findRootCoordinates()
                        .localBoundingBoxOf(
                            coords,
                            true
                        ).topLeft
                }
                return Unit
            }

            4 -> {
                var inputField = p1 as Boolean
                var tapped: Boolean = inputField
                primary.value = tapped
                // Only false triggers the optional callback held in the second state; true is just
                // recorded.
                if (!tapped) {
                    (secondary.value as Function0<Unit>?)?.invoke()
                }
                return Unit
            }

            5 -> {
                var longPressPhase = p1 as FloatingLockHoldPhase?
                primary.value = longPressPhase
                // The flag is only ever raised here, so leaving Holding or passing null leaves it
                // as it was.
                if (longPressPhase == FloatingLockHoldPhase.Holding) {
                    secondary.value = true
                }
                return Unit
            }

            6 -> {
                var coordinates = p1 as LayoutCoordinates
                val rootPosition = coordinates.localToRoot(Offset.Zero)
                // Positions are rounded to whole pixels, so an x of 10.4 becomes 10 and 10.6
                // becomes 11.
                primary.value =
                    IntOffset(
                        rootPosition.x.roundToInt(),
                        rootPosition.y.roundToInt()
                    )
                val windowPosition = coordinates.localToWindow(Offset.Zero)
                secondary.value =
                    IntOffset(
                        windowPosition.x.roundToInt(),
                        windowPosition.y.roundToInt()
                    )
                return Unit
            }

            7 -> {
                // Returns, as this effect's result, an object built from both states and the fixed
                // value 27.
                var disposableEffectScope = p1 as DisposableEffectScope?
                return MainActivityOnDispose(
                    primary,
                    secondary,
                    27
                )
            }

            8 -> {
                var coordinates = p1 as LayoutCoordinates
                // The window bounds are clipped by ancestors, and the second state gets this
                // node's origin in screen coordinates.
                primary.value =
                    coordinates.boundsInWindow(true)
                secondary.value =
                    coordinates.localToScreen(Offset.Zero)
                return Unit
            }

            9 -> {
                var message = p1 as String?
                primary.value = message
                // Storing a message clears whatever the second state held.
                secondary.value = null
                return Unit
            }

            10 -> {
                var disposableEffectScope = p1 as DisposableEffectScope?
                var lambda = OcrCameraPanelLambda23(
                    primary,
                    secondary,
                    17
                )
                // The same lambda is published in KeyboardPanelLaunch.closeTypingTrial before it
                // is wrapped, so other code can reach the very instance that the dispose handler
                // holds.
                KeyboardPanelLaunch.closeTypingTrial = lambda
                return `AndroidPopup_androidKt$Popup$2$1$invoke$$inlined$onDispose$1`(27, lambda)
            }

            11 -> {
                var qrContent = p1 as String?
                primary.value = false
                secondary.value = null
                // Any earlier pairing is cancelled first, and then the new job is kept in
                // WindowsDevices.pairing. The QR content is passed on even when it is null.
                WindowsDevices.cancelPairing()
                WindowsDevices.pairing =
                    WindowsDevices.scope.launch {
                        WindowsDevices.pairQr(
                            qrContent
                        )
                    }
                return Unit
            }

            else -> {
                // Every classId above 11 lands here. The throwable is not inspected: the first
                // state is set to true, and a fixed user-facing message goes into the second.
                var error = p1 as Throwable?
                primary.value = true
                secondary.value = "相机无法启动，请重试或从图片识别"
                return Unit
            }
        }
    }
}
