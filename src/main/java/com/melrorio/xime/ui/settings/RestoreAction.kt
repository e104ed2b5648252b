/*
 * Renders one suppressed or hidden word as a settings row whose button restores it in a coroutine.
 * A shared busy flag disables every such button until the flag is cleared.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.melrorio.xime.ui.i18n.Text

@Composable
internal fun SuppressionWordRow(
    word: String,
    t9: Boolean,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    words: MutableState<List<Pair<String, Boolean>>?>,
    error: MutableState<String?>,
) {
    PluginEntries.SettingsListRow(
        title = word,
        subtitle = if (t9) "九键" else "26 键",
        trailing = {
            val onRestore = remember(scope, word, t9) {
                {
                    // Busy is set before launching, so the button is disabled at once and a second
                    // tap cannot start another restore.
                    busy.value = true
                    scope.launch {
                        restoreAndReload(word, t9, words, error, busy)
                    }
                    Unit
                }
            }
            TextButton(
                onClick = onRestore,
                enabled = !busy.value,
            ) { Text("重新启用") }
        },
    )
}
