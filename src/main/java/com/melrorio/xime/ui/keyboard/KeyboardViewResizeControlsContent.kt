/*
 * Defers a call to KeyboardResizeControlsHost as a composable lambda. The constructor captures
 * every argument, and invoke passes them on in the same order and adds the composer and a flags
 * value. Nothing is read or changed here, so all state handling for resizing happens in the host.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.unit.Density

import kotlin.ranges.IntRange

/**
 * Three ResizeRect fields, two Int values and two nullable ratio bounds share types, so swapping
 * any pair here or in the call below would still compile.
 */
private class KeyboardViewResizeControlsContent(
    private val resizeState: MutableState<*>,
    private val currentRect: ResizeRect,
    private val selectedIndex: MutableIntState,
    private val range: IntRange,
    private val firstValue: Int,
    private val defaultRect: ResizeRect,
    private val secondValue: Int,
    private val observedState: State<*>,
    private val density: Density,
    private val aspectLimits: KeyboardAspectLimits,
    private val squareSnap: KeyboardSquareSnap,
    private val minRatio: Float?,
    private val maxRatio: Float?,
    private val onChange: Function1<*, *>,
    private val onDone: Function0<*>,
    private val scale: ParcelableSnapshotMutableFloatState,
    private val originalRect: ResizeRect,
    private val content: Function2<*, *, *>,
    changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The flags for the host are computed by updateChangedFlags from the constant 1, not from
        // the changed argument passed to invoke.
        val changedFlags = updateChangedFlags(1)
        KeyboardResizeControlsHost(
            resizeState,
            currentRect,
            selectedIndex,
            range,
            firstValue,
            defaultRect,
            secondValue,
            observedState,
            density,
            aspectLimits,
            squareSnap,
            minRatio,
            maxRatio,
            onChange,
            onDone,
            scale,
            originalRect,
            content,
            composer,
            changedFlags,
        )
    }
}
