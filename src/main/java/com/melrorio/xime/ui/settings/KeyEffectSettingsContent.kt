/*
 * Builds the key effect settings page on top of KeyEffectSettingsViewModel. It collects the
 * model's uiState, and each control reads one field from it and writes back through the model.
 * Writes go through a method reference, an inline lambda, or a
 * KeyEffectSettingsScreenKtExternalSyntheticLambda13 built from the model and an integer.
 * Dependent controls are hidden when they do not apply: volume needs sound on, vibration details
 * need a mode other than Disabled, strengths need amplitude support, and gap light details need
 * the gap light on. KeyGapLightDetailSettings receives the whole gap light config and hands every
 * change back as a complete new config.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.service.HapticMode
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.KeyGapLightPreferences
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.viewmodel.KeyEffectSettingsViewModel

/**
 * The key effect page (route key_effect): key sound and volume, vibration mode, timing and
 * strength, and the key animation, glow and gap-light effects with the gap light's details.
 */
@Composable
fun GuideText.KeyEffectSettingsContent(onBack: () -> Unit) {
    // viewModel() returns the instance scoped to the current owner, so the same model survives
    // recomposition.
    val model: KeyEffectSettingsViewModel = viewModel()
    // Every new uiState value recomposes the page, which is how a write through the model reaches
    // the controls.
    val ui by model.uiState.collectAsState()
    KeyboardSettingsScaffold("按键音效与振动", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("key-effect-page")) {
            PluginEntries.SettingsSection("声音") {
                PluginEntries.SettingsToggleItem(
                    null, "按键音", "点按时播放按键声", ui.soundEnabled,
                    KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 5),
                )
                // The volume slider exists only while key sound is on. It covers 0 to 100, and its
                // label is the bare number.
                if (ui.soundEnabled) {
                    KeyGapLightSlider("音量", "${ui.soundVolume}", ui.soundVolume.toFloat(), 0f..100f, 0,
                        KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 6))
                }
            }
            PluginEntries.SettingsSection("振动") {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chip selection compares the state's hapticMode with mode.value, so uiState
                    // holds the raw value rather than the enum. Each chip is tagged haptic-mode:
                    // plus that value.
                    listOf(HapticMode.FollowingSystem to "跟随系统", HapticMode.Enabled to "开", HapticMode.Disabled to "关")
                        .forEach { (mode, label) ->
                            FilterChip(
                                selected = ui.hapticMode == mode.value,
                                onClick = { model.setHapticMode(mode) },
                                label = { Text(label) },
                                modifier = Modifier.testTag("haptic-mode:${mode.value}"),
                            )
                        }
                }
                // Only Disabled hides the detail controls, so FollowingSystem and Enabled both
                // show them.
                if (ui.hapticMode != HapticMode.Disabled.value) {
                    PluginEntries.SettingsToggleItem(
                        null, "松开时振动", "按下不振，抬起手指时振一下", ui.hapticOnKeyUp,
                        KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 0),
                    )
                    // Zero keeps the system's own length and strength.
                    KeyGapLightSlider("点按时长", durationLabel(ui.vibrationPressDuration), ui.vibrationPressDuration.toFloat(),
                        0f..100f, 0, KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 1))
                    // Long press allows up to 200 ms, against 100 for a tap. durationLabel turns 0
                    // into the system default wording and, for example, 150 into "150 ms".
                    KeyGapLightSlider("长按时长", durationLabel(ui.vibrationLongPressDuration), ui.vibrationLongPressDuration.toFloat(),
                        0f..200f, 0, KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 2))
                    // Strength sliders appear only when the device reports amplitude support. They
                    // cover 0 to 255, where 0 reads as the system default.
                    if (ui.supportsVibrateAmplitude) {
                        KeyGapLightSlider("点按强度", strengthLabel(ui.vibrationPressAmplitude), ui.vibrationPressAmplitude.toFloat(),
                            0f..255f, 0, KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 3))
                        KeyGapLightSlider("长按强度", strengthLabel(ui.vibrationLongPressAmplitude), ui.vibrationLongPressAmplitude.toFloat(),
                            0f..255f, 0, KeyEffectSettingsScreenKtExternalSyntheticLambda13(model, 4))
                    }
                }
            }
            PluginEntries.SettingsSection("按键动效") {
                KeyVisualEffectToggle(PerformanceCosts.Item.KEY_ANIMATION, "按键动效", "点按时键帽缩放回弹。",
                    model::setKeyAnimationEnabled, ui.keyAnimationEnabled)
                KeyVisualEffectToggle(PerformanceCosts.Item.KEY_GLOW, "键内炫光", "点按时键上闪一下光。",
                    model::setKeyGlowEnabled, ui.keyGlowEnabled)
                // config is the snapshot from this composition. The switch below copies it with
                // only enabled changed, so the other gap light settings are kept.
                val config = ui.keyGapLightConfig
                KeyVisualEffectToggle(PerformanceCosts.Item.KEY_GAP_LIGHT, "键缝动效", "点按时光沿键缝扩散",
                    { model.setKeyGapLightConfig(config.copy(enabled = it)) }, config.enabled)
                // The detail settings are composed only while the gap light is enabled.
                if (config.enabled) KeyGapLightDetailSettings(config, model::setKeyGapLightConfig)
                PluginEntries.SettingsNote("默认按本机性能推荐。")
            }
        }
    }
}

/** A key effect switch; its cost item names the setting the performance page weighs. */
@Composable
fun GuideText.KeyVisualEffectToggle(
    cost: PerformanceCosts.Item,
    title: String,
    summary: String,
    onCheckedChange: (Boolean) -> Unit,
    checked: Boolean,
) = PluginEntries.SettingsToggleItem(null, title, summary, checked, onCheckedChange, searchKey = cost.name)

/** The gap light's look and the events that start it; each change goes out as a whole new config. */
@Composable
fun GuideText.KeyGapLightDetailSettings(config: KeyGapLightConfig, onConfigChange: (KeyGapLightConfig) -> Unit) {
    // Each control gets its own KeyEffectSettingsScreenKtExternalSyntheticLambda19, built from the
    // callback, this composition's config and a distinct integer per control.
    fun change(classId: Int) = KeyEffectSettingsScreenKtExternalSyntheticLambda19(onConfigChange, config, classId)
    // format without a locale uses the device default, so the decimal separator may be a comma.
    // For example, a speed of 1.5 shows as "1.5×".
    KeyGapLightSlider("流速", "%.1f×".format(config.speed), config.speed, KeyGapLightPreferences.SPEED_RANGE, 0, change(5))
    KeyGapLightSlider("范围", "%.1f".format(config.reach), config.reach, KeyGapLightPreferences.REACH_RANGE, 0, change(6))
    KeyGapLightSlider("线宽", "%.1f dp".format(config.widthDp), config.widthDp, KeyGapLightPreferences.WIDTH_RANGE, 0, change(7))
    // Brightness is stored as a fraction and shown as a percentage: 0.75 becomes "75%", where %%
    // prints a literal percent sign.
    KeyGapLightSlider("亮度", "%.0f%%".format(config.brightness * 100), config.brightness, KeyGapLightPreferences.BRIGHTNESS_RANGE, 0, change(8))
    KeyGapLightSlider("尾迹", "%.0f%%".format(config.tail * 100), config.tail, KeyGapLightPreferences.TAIL_RANGE, 0, change(9))
    // The layer count is an integer, so it is turned into a float for a slider running from 1 to
    // 3.
    KeyGapLightSlider("层数", "${config.layers}", config.layers.toFloat(), 1f..3f, 1, change(10))
    // Seven trigger switches, each paired with its own integer for change. They have empty
    // summaries.
    listOf(
        Triple("打字", config.typing, 11), Triple("删除", config.delete, 12), Triple("上屏", config.commit, 0),
        Triple("切换", config.switch, 1), Triple("长按", config.hold, 2), Triple("空格", config.space, 3),
        Triple("语音", config.voice, 4),
    ).forEach { (title, checked, classId) ->
        PluginEntries.SettingsToggleItem(null, title, "", checked, change(classId))
    }
}

/**
 * 0 stands for the system default. Any other value shows in milliseconds, for example 40 becomes
 * "40 ms".
 */
private fun durationLabel(ms: Int) = if (ms == 0) "系统默认" else "$ms ms"

/**
 * 0 stands for the system default. Any other amplitude shows as the plain number, for example
 * "128".
 */
private fun strengthLabel(amplitude: Int) = if (amplitude == 0) "系统默认" else "$amplitude"
