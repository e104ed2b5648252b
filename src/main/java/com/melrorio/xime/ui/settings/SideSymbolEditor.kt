/*
 * Edits the ordered symbols of one side target, kept in a remembered state as a List<String> and
 * shown as a grid of cells plus a trailing "+" cell. A tap passes the list, the index and the
 * selected, text and editing states to a SideSymbolCellAction. The text field and its buttons show
 * only while editing equals target.key and an index is selected. A confirmed change copies the
 * list, and SideSymbolEditor$save writes the copy to preferences and to the state. Reset removes
 * the stored key and shows target.defaultSymbols.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.defaultSymbols
import com.melrorio.xime.ui.keyboard.resolve

/** Stores [list] as [target]'s symbols, one a line, where the keyboard reads them, and shows it in [symbols]. */
internal fun PluginEntries.`SideSymbolEditor$save`(
    context: Context,
    symbols: MutableState<Any?>,
    target: SideSymbolTarget,
    list: List<String>,
) {
    // Symbols are joined one per line, so ["，", "。"] is stored as "，\n。".
    SettingsPreferences.getPrefsPublic(context).edit().putString(target.prefKey, list.joinToString("\n")).apply()
    symbols.value = list
}

/**
 * The symbols one side rail or symbol row ([target]) shows: a tap on one opens it for editing
 * (change, move, remove), the last cell adds one, and the defaults can be brought back. Each change
 * is saved at once and reported through [onChange].
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun PluginEntries.SideSymbolEditor(target: SideSymbolTarget, onChange: (String) -> Unit) {
    val context = LocalContext.current
    // Keyed on target, so switching targets rebuilds this and the selected, text and editing
    // states from scratch.
    val symbols = remember(target) {
        mutableStateOf<Any?>(target.resolve(SplitKeyboardGeometry.read(context).symbolsFor(target)))
    }
    // The cell open for editing, its text, and the target it belongs to while the field shows.
    val selected = remember(target) { mutableStateOf<Any?>(null) }
    val text = remember(target) { mutableStateOf<Any?>("") }
    val editing = remember(target) { mutableStateOf<Any?>(null) }
    // Every write shown here stores a List<String>, so the cast holds; a reset puts
    // target.defaultSymbols here, which the cast needs to be a List<String> as well.
    val list = symbols.value as List<String>
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.testTag("side-symbol-editor:${target.key}")) {
        Text("点符号修改，点 + 添加", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            (list + "+").forEachIndexed { index, symbol ->
                Box(
                    Modifier.size(44.dp).clip(RoundedCornerShape(8.dp))
                        .background(
                            if (selected.value == index && editing.value != null) MaterialTheme.colorScheme.secondaryContainer
                            else MaterialTheme.colorScheme.surfaceVariant,
                        )
                        .clickable(onClick = SideSymbolCellAction(list, index, target, text, editing, selected)::invoke)
                        .testTag("side-symbol:$index"),
                    contentAlignment = Alignment.Center,
                ) { Text(symbol) }
            }
        }
        // An index equal to list.size means the trailing "+" cell: with three symbols, index 3
        // adds a symbol instead of changing one.
        val index = selected.value as Int?
        if (editing.value == target.key && index != null) {
            OutlinedTextField(
                value = text.value as String,
                onValueChange = { text.value = it },
                label = { Text(if (index < list.size) "修改符号" else "添加符号") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("side-symbol-text"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // If the trimmed text is blank, nothing is saved or reported, but the field still
                // closes.
                TextButton(
                    onClick = {
                        val value = (text.value as String).trim()
                        if (value.isNotEmpty()) {
                            // Works on a copy, so the list held in symbols is never changed in
                            // place: with ["a","b"] and "c", index 1 gives ["a","c"] and index 2
                            // gives ["a","b","c"].
                            val changed = ArrayList(list)
                            if (index < list.size) changed[index] = value else changed.add(value)
                            `SideSymbolEditor$save`(context, symbols, target, changed)
                            onChange("已保存")
                        }
                        editing.value = null
                    },
                    modifier = Modifier.testTag("side-symbol-done"),
                ) { Text("确定") }
                // Move and delete apply only to an existing symbol, so the "+" cell gets just the
                // confirm button.
                if (index < list.size) {
                    // The last argument is 0 here, 1 for the right button and 2 for delete; the
                    // first symbol has no left button and the last has none to its right.
                    if (index > 0) TextButton(SideSymbolCellAction(target, list, index, context, symbols, selected, 0)::invoke) { Text("左移") }
                    if (index < list.size - 1) TextButton(SideSymbolCellAction(target, list, index, context, symbols, selected, 1)::invoke) { Text("右移") }
                    // Delete is offered only while more than one symbol remains, so this button
                    // never empties the list.
                    if (list.size > 1) {
                        TextButton({
                            SideSymbolCellAction(target, list, index, context, symbols, selected, 2)()
                            // Clearing editing hides the field, since the deleted index may now
                            // point at another symbol or at the "+" cell.
                            editing.value = null
                            onChange("已删除")
                        }) { Text("删除") }
                    }
                }
            }
        }
        TextButton({
            // The stored key is removed instead of being overwritten with the defaults, and the
            // state takes target.defaultSymbols directly.
            SettingsPreferences.getPrefsPublic(context).edit().remove(target.prefKey).apply()
            symbols.value = target.defaultSymbols
            editing.value = null
            onChange("已恢复默认")
        }, Modifier.testTag("side-symbol-reset")) { Text("恢复默认") }
    }
}
