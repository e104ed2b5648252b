/*
 * Dispatches a pointer input block by classId. Each case casts the four untyped arguments to the
 * types its gesture needs and runs that gesture, most of them repeated for each gesture through
 * awaitEachGesture. Pairing a classId with the wrong arguments fails with a ClassCastException
 * when the block starts. A companion helper converts a local position to density-scaled screen
 * coordinates.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.PressGestureScopeImpl
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.text.`TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1$1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import coil.`RealImageLoader$executeMain$result$1`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class RubberBandDragHandler(private val band: Any?, private val enabled: Any?, private val direction: Any?, private val onTrigger: Any?, private val classId: Int) : PointerInputEventHandler {
    @Suppress("UNCHECKED_CAST")
    override suspend fun PointerInputScope.invoke() {
        val scope = this
        when (classId) {
            0 -> {
                val gesture = RubberBandDragGesture(band as RubberBand, enabled as () -> Boolean, direction as () -> Float, onTrigger as () -> Unit)
                // The gesture object is built once per block and reused, and its invoke runs once
                // for each gesture.
                scope.awaitEachGesture { with(gesture) { invoke() } }
            }
            1 -> {
                // 文本框点按：组装按压与点击回调，在新的协程作用域中运行点按手势循环
                val onPress = `TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1$1`(
                    band as CoroutineScope,
                    enabled as MutableState<*>,
                    direction as MutableInteractionSourceImpl,
                    null,
                )
                val onTap = `BasicTextKt$$ExternalSyntheticLambda1`(onTrigger as MutableState<*>, 4)
                val pressScope = PressGestureScopeImpl(scope)
                // coroutineScope suspends until the assembled block and any children it launches
                // finish, so this case returns only after they end.
                coroutineScope(
                    `RealImageLoader$executeMain$result$1`(scope, onPress, onTap, pressScope, null, 2)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            2 -> {
                // Case 2 is the only one that also passes the pointer scope. Its coordinates array
                // has the shape screenPoint expects.
                scope.awaitEachGesture(
                    ClipboardPanelCollapseGesture(
                        band as ClipboardPanelExpansion,
                        enabled as MutableState<Boolean?>,
                        direction as MutableState<(() -> Unit)?>,
                        onTrigger as Array<LayoutCoordinates?>,
                        scope,
                    )
                )
            }
            3 -> {
                // Cases 3 and beyond each build one instance here and pass its bound invoke, so
                // that instance serves every gesture of this block.
                scope.awaitEachGesture(FloatingKeyboardContainerKtUndockPull(band as UndockPullState, enabled as View, direction as KeyboardUndockFollow, onTrigger as MutableState<Boolean?>)::invoke)
            }
            else -> {
                scope.awaitEachGesture(GlossHoldModifierKtDragToCandidate(band as SnapshotStateList<com.melrorio.xime.data.CandidateItem>, enabled as ScrollState, direction as Map<Long, Pair<Float, Float>>, onTrigger as MutableState<MutableState<Int?>?>)::invoke)
            }
        }
    }

    companion object {
        /** 把本地位置换算为按密度缩放的屏幕坐标；坐标未附着时返回 null。 */
        fun screenPoint(coordinatess: Array<LayoutCoordinates?>, scope: PointerInputScope, position: Offset): Offset? {
            // Only the first slot of the array is read. A null or detached entry yields null
            // instead of a position.
            val coordinates = coordinatess[0]?.takeIf { it.isAttached } ?: return null
            // Example: an element whose origin is at (100, 200) px on screen, with position (10,
            // 0) and density 2, gives (55, 100).
            return (coordinates.localToScreen(Offset.Zero) + position) / scope.density
        }
    }
}
