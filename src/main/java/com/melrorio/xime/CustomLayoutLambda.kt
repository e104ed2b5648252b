/*
 * Builds three Compose content blocks for keyboard-layout and sync settings, chosen by an integer
 * id given at construction, with every input pulled by position from a vararg array. Block 0 lists
 * custom layouts with per-row actions, block 1 lays out the sync screen body inside given padding,
 * and any other id draws an edit sheet of four text fields with cancel and save buttons. The
 * blocks keep no state of their own: they read and write the MutableState and callback objects
 * passed in, so the caller owns the data and the recomposition it drives. Each block needs its
 * captures in the exact slot order its casts expect.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melrorio.xime.plugin.core.config.IPluginConfigurable
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.settings.ClipboardPullIntervalSetting
import com.melrorio.xime.ui.settings.DictionaryEmptyLine
import com.melrorio.xime.ui.settings.PluginConfigFormScreen
import com.melrorio.xime.ui.settings.SettingsRowDivider
import com.melrorio.xime.ui.settings.SettingsSection
import com.melrorio.xime.ui.settings.WindowsDevicesPanel
import com.melrorio.xime.ui.settings.settingsVerticalScroll
import kotlinx.coroutines.CoroutineScope

/**
 * Composable content blocks of the custom layout and sync screens; [classId] picks the block,
 * [captures] holds the values it works on.
 */
class CustomLayoutLambda(
    private val classId: Int,
    private vararg val captures: Any?,
) {
    /**
     * Called from composition with one argument that only block 1 reads; blocks 0 and the sheet
     * ignore it, so they may be given null.
     */
    @Composable
    operator fun invoke(p1: Any?) {
        // Each `as` cast throws ClassCastException if a slot holds the wrong type, and a short
        // captures array throws an index error. The order must therefore match the block.
        when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val layoutsState = captures[0] as MutableState<List<CustomKeyboardLayout>>
                @Suppress("UNCHECKED_CAST")
                val busyState = captures[7] as MutableState<Boolean>

                // Reading `.value` of a state during composition subscribes this block, so
                // replacing the list redraws it. An empty list shows only the hint line, because
                // the loop below then draws nothing.
                if (layoutsState.value.isEmpty()) {
                    DictionaryEmptyLine("还没有自定义布局，点 + 新建")
                }
                // Dividers go only between rows: with three layouts, indices 1 and 2 each get one,
                // giving two dividers.
                layoutsState.value.forEachIndexed { i, layout ->
                    if (i > 0) SettingsRowDivider()
                    // Read inside the loop, so every row in one pass sees the same busy flag, and
                    // all rows redraw when it flips.
                    val enabled = !busyState.value
                    // Both actions get the same nine captured values and differ only in the last
                    // argument, 0 or 1. Slot 7 is skipped because it is the busy state read above.
                    CustomLayoutRow(
                        layout,
                        enabled,
                        layoutAction(
                            layout, captures[1], captures[2], captures[3], captures[4], captures[5], captures[6],
                            captures[8], captures[9], 0,
                        ),
                        layoutAction(
                            layout, captures[1], captures[2], captures[3], captures[4], captures[5], captures[6],
                            captures[8], captures[9], 1,
                        ),
                        layoutSelect(layout, captures[10]),
                    )
                }
            }
            1 -> {
                // Only this block uses the argument, and it must be PaddingValues or the cast
                // fails.
                val padding = p1 as PaddingValues
                @Suppress("UNCHECKED_CAST")
                val syncState = captures[0] as MutableState<Boolean>
                @Suppress("UNCHECKED_CAST")
                val pluginState = captures[4] as MutableState<Pair<String, IPluginConfigurable>?>
                @Suppress("UNCHECKED_CAST")
                val pluginsState = captures[5] as State<List<PluginInfo>>
                @Suppress("UNCHECKED_CAST")
                val onClick = captures[7] as () -> Unit
                val layoutList = captures[8] as List<*>
                val scope = captures[9] as CoroutineScope
                val context = captures[10] as Context

                // Insets stack in modifier order: first the passed padding, then 16 dp on each
                // side, then the IME inset, so the column shrinks when the soft keyboard shows.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(horizontal = 16.dp)
                        .imePadding()
                        .settingsVerticalScroll(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    WindowsDevicesPanel()

                    // The button flips the captured flag, and its label follows it, so one button
                    // both opens and closes the extra options.
                    TextButton(onClick = { syncState.value = !syncState.value }) {
                        Text(if (syncState.value) "收起" else "其他同步方式")
                    }

                    // Everything below is composed only while the flag is true; closing it removes
                    // the service choices and the plugin form from composition.
                    if (syncState.value) {
                        Text(
                            "连电脑用上面的\u201c扫码连接电脑\u201d。",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Slots 1 to 3 are passed through as they are, together with the
                        // selected-plugin state that the picker can change.
                        SettingsSection("同步服务") {
                            syncServiceOptions(
                                layoutList,
                                scope,
                                context,
                                captures[1],
                                captures[2],
                                captures[3],
                                pluginState,
                            )
                        }

                        // The built-in secure Windows channel has no config form.
                        val ps = pluginState.value
                        if (ps != null && ps.first != "builtin.windows.secure") {
                            // With no matching entry, `find` gives null, and the form's title
                            // falls back to the raw plugin id.
                            val info = pluginsState.value.find { it.id == ps.first }
                            // Embedded with a no-op back handler, the form sits inline in this
                            // column and not as a screen of its own.
                            PluginConfigFormScreen(
                                pluginId = ps.first,
                                plugin = ps.second,
                                pluginName = info?.name ?: ps.first,
                                onBack = {},
                                embedded = true,
                            )
                        }
                        // The done button is always shown while the options are open, even when no
                        // plugin is selected.
                        Button(onClick = onClick) {
                            Text("完成")
                        }

                        // The test is evaluated against the current state value, the same check as
                        // for the config form above; the switch section appears under the same
                        // condition.
                        if (pluginState.value != null && pluginState.value?.first != "builtin.windows.secure") {
                            SettingsSection("同步开关") {
                                layoutSwitch(
                                    context,
                                    captures[6],
                                    pluginState,
                                    captures[3],
                                )
                            }
                        }

                        // The clipboard interval setting uses the same selected-plugin condition,
                        // so with no plugin or the secure Windows channel it stays hidden.
                        if (pluginState.value != null && pluginState.value?.first != "builtin.windows.secure") {
                            ClipboardPullIntervalSetting()
                        }
                    }
                }
            }
            else -> {
                // The sheet block needs eleven slots: a title, then four value and callback pairs,
                // then cancel and save callbacks.
                val sheet = captures[0] as String
                val sheetName = captures[1] as String
                @Suppress("UNCHECKED_CAST")
                val onNameChange = captures[2] as (String) -> Unit
                // The field values are plain Strings passed in; typing calls the matching
                // callback, so the caller must feed the new text back in for the field to change.
                val sheetRows = captures[3] as String
                @Suppress("UNCHECKED_CAST")
                val onRowsChange = captures[4] as (String) -> Unit
                val sheetKeys = captures[5] as String
                @Suppress("UNCHECKED_CAST")
                val onKeysChange = captures[6] as (String) -> Unit
                val sheetCount = captures[7] as String
                @Suppress("UNCHECKED_CAST")
                val onCountChange = captures[8] as (String) -> Unit
                @Suppress("UNCHECKED_CAST")
                val onCancel = captures[9] as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val onSave = captures[10] as () -> Unit

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp, 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        sheet,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The name field allows up to six lines, while the other fields are
                    // single-line.
                    OutlinedTextField(
                        value = sheetName,
                        onValueChange = onNameChange,
                        label = { Text("名称") },
                        maxLines = 6,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = sheetRows,
                        onValueChange = onRowsChange,
                        label = { Text("行数") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = sheetKeys,
                        onValueChange = onKeysChange,
                        label = { Text("所有仮名（按行排列，用逗号分隔）") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // KeyboardType.Number only chooses the soft keyboard layout; the callback
                    // still gets any string, so checking that it is numeric is up to the caller.
                    OutlinedTextField(
                        value = sheetCount,
                        onValueChange = onCountChange,
                        label = { Text("数量") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        TextButton(onClick = onCancel) { Text("取消") }
                        Spacer(modifier = Modifier.width(8.dp))
                        // Save needs only name and rows to be non-blank: a name of "A" with rows "
                        // " disables it, while the keys and count fields can be left empty.
                        Button(
                            onClick = onSave,
                            enabled = sheetName.isNotBlank() && sheetRows.isNotBlank(),
                        ) { Text("保存") }
                    }
                    // Adds space below the button row inside the column, so the last element is
                    // not flush with the sheet's edge.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}
