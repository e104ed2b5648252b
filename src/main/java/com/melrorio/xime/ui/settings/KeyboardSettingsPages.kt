/*
 * Holds two settings pages. The physical keyboard page keeps a snapshot from
 * HardwareKeyboardPreferences.read in Compose state. Every checkbox, switch and edge chip writes
 * one key into the shared preferences and then reads the whole snapshot again, so the screen shows
 * what read returns rather than what was tapped. putEdge stores or clears the fixed toolbar edge.
 * The panel page hosts a tiny StylePreviewEditor that asks the keyboard to show a panel while the
 * page is composed and hides it when the page leaves.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.settings.HardwareKeyboardPreferences
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text

/**
 * The physical keyboard: which keys page the candidates, where the floating toolbar sits and how
 * it follows the editor. Each option is stored under `hardware_keyboard_<name>`, where
 * [HardwareKeyboardPreferences.read] reads it back.
 */
@Composable
fun GuideText.HardwareKeyboardSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    // The preferences object is looked up once per entry into the page and reused by put.
    val prefs = remember { SettingsPreferences.getPrefsPublic(context) }
    // The snapshot is read only when the page enters and after this page's own writes, so changes
    // made elsewhere appear only on the next visit.
    val options = remember { mutableStateOf(HardwareKeyboardPreferences.read(context)) }
    // apply updates SharedPreferences in memory at once and writes to disk later, so the read
    // right after already sees the new value. The name must match the key that read looks up under
    // the same prefix.
    fun put(name: String, value: Boolean) {
        prefs.edit().putBoolean(HardwareKeyboardPreferences.PREFIX + name, value).apply()
        options.value = HardwareKeyboardPreferences.read(context)
    }
    // o is this composition's snapshot, and every row below reads from it.
    val o = options.value
    KeyboardSettingsScaffold("实体键盘", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("hardware-keyboard-page")) {
            SettingsSection("候选翻页") {
                HardwareCheckboxRowContent("- / = 翻页", "page_minus_equals", o.pageMinusEquals, { put("page_minus_equals", it) }, "减号上一页，等号下一页")
                HardwareCheckboxRowContent("[ / ] 翻页", "page_brackets", o.pageBrackets, { put("page_brackets", it) }, "左右方括号翻页")
                HardwareCheckboxRowContent(", / . 翻页", "page_comma_period", o.pageCommaPeriod, { put("page_comma_period", it) }, "逗号句号翻页")
            }
            SettingsSection("候选栏") {
                // lockOf hands the row a note only while the position is locked, otherwise null.
                HardwareSwitchRowContent("跟随光标", o.followCursor, lockOf(o.lockPosition), { put("follow_cursor", it) }, "候选栏显示在光标附近")
                HardwareSwitchRowContent("避开输入框", o.avoidEditor, null, { put("avoid_editor", it) }, "不遮挡正在编辑的文字")
                HardwareSwitchRowContent("联想在窗口内显示", o.associationInWindow, null, { put("association_in_window", it) }, "联想词显示在候选窗口中")
                // The stored key is dock_edge, not dock_at_edge, because keys written here must
                // match the names read uses, not the field names.
                HardwareSwitchRowContent("贴边停靠", o.dockAtEdge, null, { put("dock_edge", it) }, "拖到屏幕边缘时吸附")
                HardwareSwitchRowContent("底部工具栏", o.bottomBar, null, { put("bottom_bar", it) }, "在屏幕底部显示工具栏")
                HardwareSwitchRowContent("锁定位置", o.lockPosition, null, { put("lock_position", it) }, "固定候选栏，不再拖动")
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text("固定位置", style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // "Not fixed" is selected when no edge is stored, and tapping it removes
                        // the key. Each chip reads the snapshot again after writing, just as put
                        // does.
                        FilterChip(o.fixedEdge == null, { putEdge(context, null); options.value = HardwareKeyboardPreferences.read(context) }, { Text("不固定") })
                        // One chip per HardwareToolbarEdge entry, labelled with edge.label.
                        HardwareToolbarEdge.entries.forEach { edge ->
                            FilterChip(o.fixedEdge == edge, { putEdge(context, edge); options.value = HardwareKeyboardPreferences.read(context) }, { Text(edge.label) })
                        }
                    }
                }
            }
            SettingsSection("快捷键") {
                HardwareSwitchRowContent("Ctrl + 空格切换", o.ctrlSpace, null, { put("ctrl_space", it) }, "切换中英文输入")
            }
        }
    }
}

/**
 * Returns null when unlocked, so the row shows no note.
 */
private fun lockOf(locked: Boolean): String? = if (locked) "已锁定位置" else null

/**
 * Stores edge.key, not the enum name. When edge is null the key is removed rather than left with
 * an empty value, so read finds no fixed edge.
 */
private fun putEdge(context: android.content.Context, edge: HardwareToolbarEdge?) {
    val editor = SettingsPreferences.getPrefsPublic(context).edit()
    if (edge == null) editor.remove(HardwareKeyboardPreferences.PREFIX + "fixed_edge")
    else editor.putString(HardwareKeyboardPreferences.PREFIX + "fixed_edge", edge.key)
    editor.apply()
}

/**
 * A keyboard panel (resize or toolbar arrangement) opened on the real keyboard: an invisible
 * preview editor takes focus and asks the keyboard for [panel] through its private option; the
 * keyboard releases the panel when the page goes.
 */
@Composable
internal fun GuideText.KeyboardPanelSettingsContent(panel: KeyboardPanelLaunch.Panel, onBack: () -> Unit) {
    // Only RESIZE gets the size title, and any other panel falls back to the toolbar title.
    val title = if (panel == KeyboardPanelLaunch.Panel.RESIZE) "键盘尺寸" else "工具栏排列"
    KeyboardSettingsScaffold(title, onBack) { padding ->
        Column(Modifier.padding(padding).padding(16.dp).testTag("keyboard-panel-page")) {
            Text(
                if (panel == KeyboardPanelLaunch.Panel.RESIZE) "拖动键盘边框调整高度与宽度，完成后点击“完成”。"
                else "拖动工具栏按钮调整顺序，完成后点击“完成”。",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Starts as null and holds the view once AndroidView's factory has created it.
            val editor = remember { mutableStateOf<StylePreviewEditor?>(null) }
            // The factory runs once and stores the view in state, which recomposes the page and
            // restarts the effect below. The 1 dp size keeps the editor in the layout while it can
            // barely be seen.
            AndroidView({ StylePreviewEditor(it).also { view -> editor.value = view } }, Modifier.size(1.dp))
            // On the first pass editor.value is null and nothing happens. Once the view is stored,
            // the effect runs again and shows the panel. onDispose reads the state when it runs,
            // so it hides the panel on whichever view was last stored.
            DisposableEffect(editor.value) {
                editor.value?.showPreview(panel)
                onDispose { editor.value?.hidePreview() }
            }
        }
    }
}
