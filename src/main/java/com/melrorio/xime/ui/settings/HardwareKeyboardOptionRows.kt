/*
 * Builds the two row styles used for hardware keyboard options: a switch row that a note can lock,
 * and a checkbox row that carries a test tag. In both, the whole `Row` is `toggleable` and the
 * trailing control gets a null callback. A tap anywhere on the row therefore reaches
 * `onCheckedChange` once, and the control only mirrors `checked`. State stays with the caller.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

/**
 * Switch row; a non-null [lockNote] disables the switch, dims the texts and is shown below them.
 */
@Composable
internal fun HardwareSwitchRowContent(
  title: String,
  checked: Boolean,
  lockNote: String?,
  onCheckedChange: (Boolean) -> Unit,
  description: String,
) {
  // `toggleable` is enabled only while `lockNote` is null. When locked, taps on the row do
  // nothing, matching the disabled `Switch` at the end.
  Row(
    modifier = Modifier
      .settingsSearchAnchor(title, 8.dp, 4.dp)
      .fillMaxWidth()
      .toggleable(
        value = checked,
        enabled = lockNote == null,
        role = Role.Switch,
        onValueChange = onCheckedChange,
      )
      .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // `weight(1f)` gives the text column the leftover width, which keeps the switch pinned to the
    // end. The end padding keeps the text off it.
    Column(
      modifier = Modifier
        .weight(1f)
        .padding(end = 12.dp)
        .alpha(if (lockNote != null) 0.6f else 1f),
    ) {
      Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
      )
      Text(
        text = description,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
      // The note sits inside the faded column, so it is drawn at 0.6 alpha along with the title
      // and description.
      if (lockNote != null) {
        SettingsLockNote(lockNote)
      }
    }
    // With a null callback the switch is not a separate click target; the row's `toggleable`
    // handles the change and its semantics.
    Switch(
      checked = checked,
      onCheckedChange = null,
      enabled = lockNote == null,
    )
  }
}

/**
 * Checkbox row tagged with "hardware-" followed by [key].
 */
@Composable
internal fun HardwareCheckboxRowContent(
  title: String,
  key: String,
  checked: Boolean,
  onCheckedChange: (Boolean) -> Unit,
  description: String,
) {
  // Unlike the switch row, there is no lock here, so `toggleable` is always enabled. The test tag
  // is set on the whole tappable row.
  Row(
    modifier = Modifier
      .settingsSearchAnchor(title, 8.dp, 4.dp)
      .fillMaxWidth()
      .testTag(tag = "hardware-$key")
      .toggleable(
        value = checked,
        role = Role.Checkbox,
        onValueChange = onCheckedChange,
      )
      .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // No alpha is applied because this row has no locked state.
    Column(
      modifier = Modifier
        .weight(1f)
        .padding(end = 12.dp),
    ) {
      Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
      )
      Text(
        text = description,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
    // As with the switch, the null callback leaves toggling to the row.
    Checkbox(
      checked = checked,
      onCheckedChange = null,
    )
  }
}
