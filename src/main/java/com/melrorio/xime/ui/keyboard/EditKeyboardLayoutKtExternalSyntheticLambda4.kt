/*
 * Builds the edit panel as a column that fills its space. The column has the panel background and
 * 2dp side padding. A constrained box above a spacer takes all the remaining height. The box
 * content is composed by SplitWordsViewKtExternalSyntheticLambda9 from the colors, label, onChange
 * and the shared pressed state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class EditKeyboardLayoutKtExternalSyntheticLambda4(
    private val modifier: Modifier,
    private val panelColor: Color,
    private val spacing: Int,
    private val color1: Long,
    private val color2: Long,
    private val label: String,
    private val onChange: (Any?) -> Unit,
    private val color3: Long,
    private val state: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier =
                modifier
                    .fillMaxSize()
                    .keyboardPanelBackground(panelColor)
                    .padding(horizontal = 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the box whatever height the spacer leaves. A 200dp panel with
            // spacing 8 yields a 192dp box.
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Passing this gives the content the box's measured constraints, and the pressed
                // state is shared with the caller's remembered value.
                SplitWordsViewKtExternalSyntheticLambda9(color1, color2, label, onChange, color3, state).invoke(this)
            }
            // spacing is an Int taken as dp. Zero leaves no gap under the box.
            Spacer(modifier = Modifier.height(spacing.toFloat().dp))
        }
    }
}
