/*
 * Serves as a single callable for magnifier setup and size tracking: classId picks the branch, and
 * the untyped argument is cast to what that branch expects. Branches 1 and 3 build a magnifier
 * modifier whose size callback is a new instance with classId 2 or 4, and that callback writes the
 * magnifier's pixel size into the shared state. Branch 0 instead stores a measured width in Dp.
 * The suppressions allow use of the internal magnifier factory objects and the unchecked casts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.ui.keyboard

import android.os.Build
import androidx.compose.foundation.PlatformMagnifierFactoryApi28Impl
import androidx.compose.foundation.PlatformMagnifierFactoryApi29Impl
import androidx.compose.foundation.magnifier
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize

/**
 * The state's value type must match the branch: Dp for classId 0, and IntSize for the size
 * callbacks built by branches 1 and 3.
 */
class CandidateBarMagnifierLambda internal constructor(
    private val density: Density,
    private val state: MutableState<*>,
    private val classId: Int,
) : (Any?) -> Any {
    override fun invoke(it: Any?): Any {
        return when (classId) {
            0 -> {
                val size = it as IntSize
                (state as MutableState<Dp>).value = with(density) { size.width.toDp() }
                Unit
            }
            1 -> {
                val center = it as () -> Offset
                Modifier.magnifier(
                    sourceCenter = { center() },
                    onSizeChanged = CandidateBarMagnifierLambda(density, state, 2) as (DpSize) -> Unit,
                    useTextDefault = true,
                    platformMagnifierFactory = if (Build.VERSION.SDK_INT == 28) PlatformMagnifierFactoryApi28Impl else PlatformMagnifierFactoryApi29Impl,
                )
            }
            2 -> {
                val size = it as DpSize
                (state as MutableState<IntSize>).value = with(density) {
                    // Rounds each side to pixels: at density 2.5, a size of 100 × 40 dp becomes
                    // 250 × 100 px.
                    IntSize(size.width.roundToPx(), size.height.roundToPx())
                }
                Unit
            }
            3 -> {
                val center = it as () -> Offset
                Modifier.magnifier(
                    sourceCenter = { center() },
                    onSizeChanged = CandidateBarMagnifierLambda(density, state, 4) as (DpSize) -> Unit,
                    useTextDefault = true,
                    platformMagnifierFactory = if (Build.VERSION.SDK_INT == 28) PlatformMagnifierFactoryApi28Impl else PlatformMagnifierFactoryApi29Impl,
                )
            }
            else -> {
                val size = it as DpSize
                (state as MutableState<IntSize>).value = with(density) {
                    IntSize(size.width.roundToPx(), size.height.roundToPx())
                }
                Unit
            }
        }
    }
}
