/*
 * Stores the arguments for one EditKeyboardLayout call and replays them when invoked. The three
 * float sizes are turned into dp on the way.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class EditKeyboardLayoutKtExternalSyntheticLambda2(
    private val onValueChange: (Any?) -> Unit,
    private val onDone: () -> Unit,
    private val color1: Color,
    private val color2: Color,
    private val color3: Color,
    private val color4: Color,
    private val count: Int,
    private val flag: Boolean,
    private val size1: Float,
    private val flag1: Boolean,
    private val size2: Float,
    private val size3: Float,
    private val modifier: Modifier,
    private val label: String,
    changedFlags: Int,
) {
    @Composable
    operator fun invoke() {
        // Values keep their declared order, so reordering fields changes which parameter each
        // lands in. size1 = 4f arrives as 4.dp.
        EditKeyboardLayout(
            onValueChange,
            onDone,
            color1,
            color2,
            color3,
            color4,
            count,
            flag,
            size1.dp,
            flag1,
            size2.dp,
            size3.dp,
            modifier,
            label,
        )
    }
}
