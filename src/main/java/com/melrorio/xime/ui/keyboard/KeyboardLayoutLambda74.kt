/*
 * Stores the space key's label, flags, colours, sizes, modifier and four action callbacks, and on
 * invoke passes them unchanged, in the same order, to SpaceKey, so any change to SpaceKey's
 * parameter list must be mirrored here.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class KeyboardLayoutLambda74(
    private val label: String,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val flagC: Boolean,
    private val flagD: Boolean,
    private val colorA: Color,
    private val colorB: Color,
    private val flagE: Boolean,
    private val sizeA: Float,
    private val sizeB: Float,
    private val modifier: Modifier,
    private val onFirst: (KeyAction) -> Unit,
    private val onSecond: (KeyAction) -> Unit,
    private val onThird: (KeyAction) -> Unit,
    private val onFourth: (KeyAction) -> Unit
) {
    @Composable
    operator fun invoke() {
        SpaceKey(label, flagA, flagB, flagC, flagD, colorA, colorB, flagE, sizeA, sizeB, modifier, onFirst, onSecond, onThird, onFourth)
    }
}
