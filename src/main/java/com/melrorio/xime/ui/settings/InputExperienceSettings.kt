package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences

// Search keys that point at the timing and distance settings of this section.
val TIMING_SEARCH_KEYS = setOf(
    "长按空格多久开始", "从中间滑到边缘走几行", "光标每移动一字所需距离",
    "上下滑输入符号的距离", "长按语言键弹出列表", "长按语言键切换输入法",
    "符号键变 Ctrl 的时长", "时长与距离"
)

@Composable
fun InputExperienceSettings(keys: Set<String>, title: String, highlightKey: String? = null) {
    val context = LocalContext.current
    val initialPreferences = rememberKeyboardInputPreferences()
    // Keyed on the loaded preferences, so local edits are replaced whenever a new preferences
    // value arrives.
    var inputPrefs by remember(initialPreferences) { mutableStateOf(initialPreferences) }
    // Seeded from highlightKey only once and kept across configuration changes, so a later
    // highlightKey does not replace it.
    var highlightedKey by rememberSaveable { mutableStateOf(highlightKey) }
    val focus = SettingsSearchFocus.request
    // Restarts on each new focus value; a focus key outside keys leaves the highlight unchanged.
    LaunchedEffect(focus) {
        // Highlight the searched setting when it belongs to this section.
        if (focus != null && focus.key in keys) {
            highlightedKey = focus.key
        }
    }
    PluginEntries.SettingsSection(title = title) {
        InputExperienceSettingsContent(
            highlightKey = highlightKey,
            highlightedKey = highlightedKey,
            title = title,
            keys = keys,
            context = context,
            inputPrefs = inputPrefs,
            onInputPrefsChange = { inputPrefs = it },
        )
    }
}
