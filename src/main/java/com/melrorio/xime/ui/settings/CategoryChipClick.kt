/*
 * Shows a horizontally scrolling row of filter chips, one per category, marking each chip whose
 * text equals selected and passing its category to onSelect on tap.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

@Composable
internal fun CategoryChips(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    androidx.compose.foundation.lazy.LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        itemsIndexed(categories) { _, cat ->
            val isSelected = cat == selected
            // Keying remember on onSelect and cat reuses one click lambda per chip until either
            // changes, giving FilterChip a stable onClick.
            val onChipClick = remember(onSelect, cat) { { onSelect(cat) } }
            FilterChip(
                selected = isSelected,
                onClick = onChipClick,
                label = { Text(cat) },
            )
        }
    }
}
