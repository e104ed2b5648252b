/*
 * Size-change callback that converts the measured pixel width to dp using the given density and
 * writes it into the shared state; the height is ignored.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

class CandidateBarLambda74(private val density: Density, private val state: MutableState<Dp>) : Function1<IntSize, Unit> {
        override fun invoke(p1: IntSize) {
            // Stores the measured width in dp.
            val `value` = with(density) { p1.width.toDp() }
            // For example, 540 px at density 2.0 stores 270 dp.
            state.value = Dp(`value`.value)
        }
    }
