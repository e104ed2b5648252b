/*
 * Draws a settings panel where the user picks one toolbar placement from radio rows: a null option
 * followed by each `HardwareToolbarEdge` entry in declaration order. Nothing is remembered here.
 * The caller supplies `selectedEdge` and receives picks through `onEdgeChange`, so the marked row
 * only moves once the caller passes the new value back in.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.ui.i18n.Text

@Composable
internal fun FloatingBarEdgePickerContent(
  selectedEdge: HardwareToolbarEdge?,
  onEdgeChange: (HardwareToolbarEdge?) -> Unit,
) {
  // The search anchor is given the same string as the heading below it.
  Column(
    modifier = Modifier
      .settingsSearchAnchor("\u6d6e\u7a97\u4f4d\u7f6e", 8.dp, 4.dp)
      .fillMaxWidth()
      .padding(16.dp),
  ) {
    Text(
      text = "\u6d6e\u7a97\u4f4d\u7f6e",
      style = MaterialTheme.typography.titleSmall,
    )
    Text(
      text = "\u56fa\u5b9a\u540e\u5de5\u5177\u6761\u505c\u5728\u8fd9\u4e00\u8fb9\uff0c\u4e0d\u80fd\u62d6\u52a8",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
    )
    // The free-drag option (null edge) comes first, then one fixed option per edge.
    val edges = listOf<Pair<HardwareToolbarEdge?, String>>(null to "\u81ea\u7531\u62d6\u52a8") +
      HardwareToolbarEdge.entries.map { it to "\u56fa\u5b9a\u5728" + it.label }
    // Each row is selected when `selectedEdge == edge`, so a null `selectedEdge` marks the first
    // row. The test tag uses the edge's `key`, or "free" for null. Tapping an already selected row
    // still calls `onEdgeChange` with the same value.
    edges.forEach { (edge, label) ->
          Row(
            modifier = Modifier
              .fillMaxWidth()
              .testTag(tag = "hardware-fixed-edge:${edge?.key ?: "free"}")
              .selectable(
                selected = selectedEdge == edge,
                onClick = { onEdgeChange(edge) },
                role = Role.RadioButton,
              )
              .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // The null `onClick` leaves clicks to the row's `selectable`, so the whole row is one
            // touch target with radio-button semantics rather than two.
            RadioButton(
              selected = selectedEdge == edge,
              onClick = null,
            )
            // This keeps a fixed 12dp gap between the radio button and its label.
            Spacer(modifier = Modifier.width(12.dp))
            Text(
              text = label,
              style = MaterialTheme.typography.titleSmall,
            )
          }
        }
  }
}
