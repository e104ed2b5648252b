package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlin.jvm.internal.Ref

/**
 * Shift/CapsLock 键的指针处理器。
 * 每次启动指针输入时把 [lastTapReleasePressUptime] 初始化为 Long.MIN_VALUE，
 * 之后在各次手势之间共享。
 */
class ShiftCapsPointerHandler(
    private val suppressCursorMove: MutableState<Boolean>,
    private val viewModel: KeyboardViewModel,
    private val targets: ShiftSlideTargets,
    private val isPressed: MutableState<Boolean>,
    private val currentPress: MutableState<KeyPopupPress?>,
    private val currentTapKey: MutableState<KeyboardKey?>,
    private val currentSplit: MutableState<KeyboardKey?>,
    private val bounds: MutableState<Map<KeyboardKey, Rect>>,
    private val currentGapLight: MutableState<KeyboardKey?>,
    private val currentRelease: MutableState<KeyReleaseState?>,
    private val currentKey: MutableState<KeyboardKey>,
    private val currentSplitRedundant: MutableState<Boolean>,
    private val currentTapLocks: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A ref rather than a local so the one ShiftCapsGesture can write it and the next gesture
        // reads it; it resets only when pointer input restarts.
        val lastTapReleasePressUptime =
            Ref.LongRef().apply { element = Long.MIN_VALUE }
        // The gesture object is built once per invoke, so every gesture awaited here shares it and
        // the same state holders.
        awaitEachGesture(
            ShiftCapsGesture(
                suppressCursorMove = suppressCursorMove,
                viewModel = viewModel,
                lastTapReleasePressUptime = lastTapReleasePressUptime,
                targets = targets,
                isPressed = isPressed,
                currentPress = currentPress,
                currentTapKey = currentTapKey,
                currentSplit = currentSplit,
                bounds = bounds,
                currentGapLight = currentGapLight,
                currentRelease = currentRelease,
                currentKey = currentKey,
                currentSplitRedundant = currentSplitRedundant,
                currentTapLocks = currentTapLocks,
            ),
        )
    }
}
