/*
 * Captures every argument of IllustratedChoiceCard at construction, so the card can be handed
 * around as an object and drawn later by calling it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class IllustratedChoiceCardContent(
    private val label: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val description: String,
    private val recommended: Boolean,
    private val iconRes: Int,
    private val iconSize: Dp,
    private val preview: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments pass through in constructor order, including the preview lambda.
        IllustratedChoiceCard(label, selected, onClick, modifier, description, recommended, iconRes, iconSize, preview)
    }
}
