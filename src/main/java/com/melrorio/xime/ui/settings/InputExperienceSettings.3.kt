package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.normalizeSymbolLongPressSeconds
import java.util.Locale
import kotlin.jvm.internal.Ref.BooleanRef

@Composable
private fun cursorStepSwitch(
    state: MutableState<KeyboardInputPreferences>,
    context: Context,
    title: String,
    description: String,
    checked: Boolean,
    testTag: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.settingsSearchAnchor(title, 16.dp, 6.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(description, style = MaterialTheme.typography.bodySmall)
        }
        Switch(
            checked = checked,
            onCheckedChange = remember(state, onCheckedChange, context) {
                { value: Boolean ->
                    onCheckedChange(value)
                    // Saves after the callback, so onCheckedChange must update state.value
                    // synchronously or the old preferences get written.
                    saveKeyboardInputPreferences(context, state.value)
                }
            },
            modifier = Modifier.testTag(testTag),
        )
    }
}

// Draws a divider before every item except the first one.
@Composable
private fun divider(isFirst: BooleanRef) {
    if (!isFirst.element) {
        HorizontalDivider()
    }
    isFirst.element = false
}

@Composable
private fun spaceHoldSlider(state: MutableState<KeyboardInputPreferences>, context: Context) {
    val spaceHold = state.value.effectiveSpaceHold
    // The title names whichever action the hold triggers, so it changes with the space-hold
    // behavior.
    val spaceHoldLabel = when (spaceHold) {
        SpaceHoldBehavior.CursorMove -> "移动光标"
        SpaceHoldBehavior.ContinuousSpace -> "连续输入空格"
        SpaceHoldBehavior.VoicePlaceholder -> "说话"
    }
    Column(
        modifier = Modifier.settingsSearchAnchor("长按空格多久开始", 16.dp, 6.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("长按空格多久开始$spaceHoldLabel：${String.format("%.1f", state.value.cursorHoldSeconds)} 秒")
        // Range 0.1–1.0 s with 8 steps gives stops every 0.1 s. Each drag move updates state with
        // a normalized value, but nothing is persisted until the drag ends.
        Slider(
            value = state.value.cursorHoldSeconds,
            onValueChange = remember(state) {
                { value: Float ->
                    state.value = state.value.copy(
                        cursorHoldSeconds = KeyboardInputPreferences.normalizeCursorHoldSeconds(value),
                    )
                }
            },
            valueRange = 1 / 10f..1f,
            steps = 8,
            modifier = Modifier.testTag("cursor-hold-slider"),
            onValueChangeFinished = remember(state, context) {
                {
                    // Writes once per finished drag instead of on every movement.
                    settingsDataStore(context).setCursorHoldSeconds(state.value.cursorHoldSeconds)
                }
            },
        )
    }
}

/**
 * Locale.ROOT keeps '.' as the decimal separator so the trims below work, and trailing zeros are
 * dropped: 0.50 gives "0.5", 1.00 gives "1", 0.25 stays "0.25".
 */
fun symbolLongPressLabel(seconds: Float): String =
    String.format(Locale.ROOT, "%.2f", normalizeSymbolLongPressSeconds(seconds))
        .trimEnd('0')
        .trimEnd('.')
