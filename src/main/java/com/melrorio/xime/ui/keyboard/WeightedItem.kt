package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun RowScope.WeightedItem(weight: Float, maxWeight: Float, content: @Composable (Modifier) -> Unit) {
    // The weight passed to the row is weight, capped at maxWeight. For example, 3 and 1 give 1, and 1
    // and 1 give 1.
    val actualWeight = if (weight > maxWeight) { maxWeight } else weight
    require(actualWeight > 0.0) { "invalid weight; must be greater than zero" }
    content(Modifier.weight(weight = actualWeight, true))
}
