/*
 * Renders a three-dot overflow button and the dropdown menu of actions for the QWERTY symbol
 * editor, built from the MutableState objects and settings held by the class. Content opens the
 * menu by setting dropdownOpen, and MenuItems chooses which entries to show from target, avow,
 * followLocked and showExtraActions. Each entry's click handler is built once through remember,
 * receives the shared state objects, and is cast to () -> Unit. Most MutableState<*> fields are
 * only passed on to those handlers and are never read here.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ocr.`OcrCameraPanelKt$$ExternalSyntheticLambda23`
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.`KeyboardViewKt$$ExternalSyntheticLambda73`
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import kotlinx.coroutines.CoroutineScope

class QwertySymbolEditorLambda72(
    val zxcvEditMode: MutableState<Boolean>,
    val dropdownOpen: MutableState<Boolean>,
    val target: SideSymbolTarget?,
    val upper: Boolean,
    val followAll: Boolean,
    val layout: CustomKeyboardLayout,
    val followLocked: MutableState<Boolean>,
    val variant: CornerVariant,
    val scope: CoroutineScope,
    val context: Context,
    val showExtraActions: Boolean,
    val editable: MutableState<Boolean>,
    val restoreDialog: MutableState<*>,
    val avow: MutableState<String?>,
    val presetMap: MutableState<Map<String, String>>,
    val overrideMap: MutableState<*>,
    val customMap: MutableState<*>,
    val customDownMap: MutableState<*>,
    val followMap: MutableState<*>,
    val declinedKeys: MutableState<*>,
    val shortcutDialog: MutableState<*>,
    val swipeMap: MutableState<out Map<*, *>>,
    val swipeEditDialog: MutableState<*>,
) {
    @Composable
    fun Content() {
        Box {
            // The button only ever sets dropdownOpen to true, and it is disabled while
            // zxcvEditMode is true, so the menu cannot be opened during that mode.
            IconButton(
                onClick = { dropdownOpen.value = true },
                modifier = Modifier.testTag("symbol-menu"),
                enabled = !zxcvEditMode.value,
            ) { Icon(Icons.Default.MoreVert, contentDescription = "更多", modifier = Modifier.size(18.dp)) }
            // Visibility comes entirely from dropdownOpen, and dismissing the menu resets it. The
            // item handlers also receive dropdownOpen, so they can close the menu through the same
            // state.
            DropdownMenu(
                expanded = dropdownOpen.value,
                onDismissRequest = { dropdownOpen.value = false },
            ) {
                MenuItems()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun MenuItems() {
        // This item can be clicked whenever a target is set, even if editable is false. Its
        // remember call has no keys, so the handler built in the first composition is kept; later
        // value changes still reach it through the state objects it holds, but different state
        // objects passed in later would not.
        DropdownMenuItem(
            text = { Text("恢复默认布局", style = MaterialTheme.typography.bodyMedium) },
            onClick = remember {
                `OcrCameraPanelKt$$ExternalSyntheticLambda23`(dropdownOpen, restoreDialog, 25) as () -> Unit
            },
            enabled = target != null || editable.value,
        )
        // The preset and follow entries appear only when there is no target and avow is null.
        if (target == null && avow.value == null) {
            // Bindings are keyed as "<key>.<direction>". For an entry (k, a) in editPresetActions,
            // it matches only when bindings["k.<upperDirection(upper)>"] == a. An empty
            // editPresetActions makes all() return true, so the item would be shown as already
            // applied.
            val bindings = presetMap.value
            // True when every preset action is already bound in the current upper direction.
            val presetApplied = LetterSwipeBindings.editPresetActions.all { (key, action) ->
                bindings["$key.${LetterSwipeBindings.upperDirection(upper)}"] == action
            }
            // A ✓ prefix marks the item when presetApplied is true. Because presetApplied is a
            // remember key, the handler is rebuilt whenever that flag flips, so it always receives
            // the current value.
            DropdownMenuItem(
                text = {
                    Text(
                        if (presetApplied) "✓ Zxcv 上排预设" else "Zxcv 上排预设",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                onClick = remember(presetApplied, followAll, layout, followLocked, variant, scope, context, upper) {
                    `KeyboardViewKt$$ExternalSyntheticLambda73`(
                        presetApplied, upper, dropdownOpen, overrideMap, presetMap, followAll, layout, variant,
                        scope, customMap, zxcvEditMode, customDownMap, followMap, followLocked, context,
                        declinedKeys,
                    ) as () -> Unit
                },
                modifier = Modifier.testTag("symbol-zxcv-preset"),
                enabled = editable.value,
            )
            // Both follow entries are hidden while followLocked is true.
            if (!followLocked.value) {
                // The two follow entries build the same handler type with the same arguments and
                // remember keys. They differ only in the last argument, 0 here and 1 below.
                DropdownMenuItem(
                    text = { Text("自动应用到全部按键", style = MaterialTheme.typography.bodyMedium) },
                    onClick = remember(followAll, layout, followLocked, variant, scope, context) {
                        `QwertySymbolEditorKt$$ExternalSyntheticLambda27`(
                            dropdownOpen, overrideMap, presetMap, followAll, layout, variant, scope, customMap,
                            zxcvEditMode, customDownMap, followMap, followLocked, context, declinedKeys, 0,
                        ) as () -> Unit
                    },
                    modifier = Modifier.testTag("symbol-follow-all"),
                    enabled = editable.value,
                )
                DropdownMenuItem(
                    text = { Text("取消自动应用到全部", style = MaterialTheme.typography.bodyMedium) },
                    onClick = remember(followAll, layout, followLocked, variant, scope, context) {
                        `QwertySymbolEditorKt$$ExternalSyntheticLambda27`(
                            dropdownOpen, overrideMap, presetMap, followAll, layout, variant, scope, customMap,
                            zxcvEditMode, customDownMap, followMap, followLocked, context, declinedKeys, 1,
                        ) as () -> Unit
                    },
                    modifier = Modifier.testTag("symbol-follow-none"),
                    enabled = editable.value,
                )
            }
        }
        // The shortcut and swipe-edit entries appear only when showExtraActions is true,
        // independent of target or avow.
        if (showExtraActions) {
            DropdownMenuItem(
                text = { Text("快捷动作", style = MaterialTheme.typography.bodyMedium) },
                onClick = remember {
                    `OcrCameraPanelKt$$ExternalSyntheticLambda23`(dropdownOpen, shortcutDialog, 26) as () -> Unit
                },
                enabled = editable.value,
            )
            // The item stays disabled while swipeMap is empty, even when editing is allowed.
            DropdownMenuItem(
                text = { Text("轻扫编辑", style = MaterialTheme.typography.bodyMedium) },
                onClick = remember {
                    `OcrCameraPanelKt$$ExternalSyntheticLambda23`(dropdownOpen, swipeEditDialog, 27) as () -> Unit
                },
                enabled = editable.value && swipeMap.value.isNotEmpty(),
            )
        }
    }
}
