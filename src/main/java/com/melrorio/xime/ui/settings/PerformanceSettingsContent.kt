/*
 * Builds the performance settings page, which reads the stored profile again on every composition.
 * A shared-preferences listener bumps a counter to force that recomposition after any change. The
 * top section shows the device's tier verdict, the load score and the auto switch. The presets
 * section writes a whole preset and passes that tier's turnsOff entry to turnOff, and the details
 * section changes the two speech idle times through IdleLevelSlider. Each change made by hand also
 * writes performance_profile_auto as false, so the auto switch, the highlighted chip and the note
 * all follow from the same prefs the listener watches.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.PerformanceSettings
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.ui.i18n.Text
import kotlin.math.roundToInt

/**
 * The performance page (route performance): what this device was rated, automatic presets, the
 * three presets by hand, and a link to the key effects they switch.
 */
@Composable
fun PerformanceSettingsContent(onToKeyEffect: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Bumped on every preference change, so the page re-reads what a preset or another page wrote.
    val revision = remember { mutableIntStateOf(0) }
    // Keyed on context, so the listener is registered once for the page and removed when it leaves
    // composition. SharedPreferences holds its listeners weakly, and the onDispose closure keeps
    // this one reachable for as long as the effect lives.
    DisposableEffect(context) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        // Any key change bumps the counter, including keys unrelated to performance; the only cost
        // is an extra re-read.
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> revision.intValue++ }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    // Reading intValue here subscribes this composable to the counter, so each bump recomposes it
    // and the reads below pick up the new prefs.
    revision.intValue
    val settings = PerformanceProfile.read(context)
    val auto = PerformanceProfile.isAuto(context)
    // matching returns null when the settings equal no preset. No chip is then selected, and the
    // note at the bottom says the settings were changed by hand.
    val current = PerformanceProfile.matching(settings)
    // The tier verdict comes from the runtime preferences and the CPU thresholds, so it does not
    // depend on the preset in use.
    val verdict = PerformanceTiers.explain(RuntimePreferences.read(context), PerformanceTiers.cpuThresholds)
    KeyboardSettingsScaffold("性能", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("performance-page")) {
            PluginEntries.SettingsSection("本机") {
                PluginEntries.StatRow("性能档位", tierLabel(verdict.tier))
                PluginEntries.StatRow("当前负载", "${PerformanceProfile.score(settings)} / 100")
                // Turning auto on hands the choice to applyAuto. Turning it off only clears the
                // flag and keeps the current settings as they are.
                PluginEntries.SettingsToggleItem(
                    null, "自动调整", "按本机档位选预设，测过处理器后会再调一次", auto,
                    { on ->
                        if (on) PerformanceProfile.applyAuto(context)
                        else SettingsPreferences.getPrefsPublic(context).edit().putBoolean("performance_profile_auto", false).apply()
                    },
                )
            }
            PluginEntries.SettingsSection("预设") {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per PerformanceTier, in declared order. presets and turnsOff are
                    // read with getValue, so each tier needs an entry in both maps or a tap on its
                    // chip throws NoSuchElementException.
                    PerformanceTier.entries.forEach { tier ->
                        FilterChip(
                            selected = current == tier,
                            onClick = {
                                // Choosing by hand leaves automatic mode.
                                PerformanceProfile.write(context, PerformanceProfile.presets.getValue(tier))
                                PerformanceProfile.turnOff(context, PerformanceProfile.turnsOff.getValue(tier))
                                SettingsPreferences.getPrefsPublic(context).edit().putBoolean("performance_profile_auto", false).apply()
                            },
                            label = { Text(tierLabel(tier)) },
                            modifier = Modifier.testTag("performance-tier:${tier.name}"),
                        )
                    }
                }
                PluginEntries.SettingsItem(null, "按键音效与动效", "预设会开关按键动效和炫光", onToKeyEffect)
            }
            // The speech idle times (PerformanceSettingsScreenKtExternalSyntheticLambda8's section); a
            // level moved by hand, like a preset chosen by hand, leaves automatic mode.
            PluginEntries.SettingsSection("\u660e\u7ec6") {
                // Shared by both sliders: it writes the whole settings object with one field
                // replaced, then clears the auto flag.
                fun setIdle(changed: PerformanceSettings) {
                    PerformanceProfile.write(context, changed)
                    SettingsPreferences.getPrefsPublic(context).edit().putBoolean("performance_profile_auto", false).apply()
                }
                // The refiner's slider shows while a language's speech model has the second pass; a
                // failed lookup keeps it.
                val showRefiner = remember {
                    // remember has no key, so this check runs once while the section stays in
                    // composition. Preference bumps do not repeat it, so a model selected
                    // elsewhere shows up here only after the page is composed anew.
                    runCatching {
                        val manager = AsrModelManager(context)
                        InputLanguage.entries.any { SpeechModelSelection.hasCorrection(manager.getSelectedModelId(it)) }
                    }.getOrDefault(true)
                }
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (showRefiner) {
                        // The closure copies the settings read in this composition, so each change
                        // writes that snapshot with only the refiner's minutes replaced.
                        IdleLevelSlider(
                            "\u8bed\u97f3\u4e8c\u6b21\u6821\u6b63\u7a7a\u95f2\u540e\u91ca\u653e", settings.speechRefinerIdleMinutes,
                            "\u91ca\u653e\u540e\u518d\u7528\u65f6\u7a0d\u6162", "speech-refiner-idle-slider",
                        ) { setIdle(settings.copy(speechRefinerIdleMinutes = it)) }
                        HorizontalDivider(Modifier.padding(vertical = 8.dp))
                    }
                    IdleLevelSlider(
                        "\u8bed\u97f3\u6a21\u578b\u7a7a\u95f2\u540e\u5168\u90e8\u91ca\u653e", settings.speechEngineIdleMinutes,
                        "\u201c\u6c38\u4e0d\u201d\u6700\u5feb\uff0c\u4f46\u6700\u5360\u5185\u5b58", "speech-engine-idle-slider",
                        "\u8bed\u97f3\u6a21\u578b\u4f1a\u4e00\u76f4\u5360\u7740\u5185\u5b58" +
                            "\u3002\u5185\u5b58\u7d27\u5f20\u65f6\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5378\u6389\uff0c\u4e0b\u6b21\u6309\u9ea6\u514b\u98ce\u8981\u5148\u91cd\u65b0\u52a0\u8f7d\uff0c\u6253\u5b57\u4e0d\u53d7\u5f71\u54cd\u3002",
                    ) { setIdle(settings.copy(speechEngineIdleMinutes = it)) }
                }
            }
            // The note follows the same matching result as the chips, so it changes as soon as a
            // change by hand leaves every preset.
            PluginEntries.SettingsNote(
                if (current == null) "已手动调整，不属于任何预设。" else "档位越高越流畅，耗电和内存也越多。",
            )
        }
    }
}

/**
 * A speech idle time: a slider over [PerformanceProfile.idleLevels] (minutes, 0 never releases),
 * with [hint] and, when given, [description] under it. [onChange] gets the level's minutes.
 */
@Composable
fun IdleLevelSlider(title: String, minutes: Int, hint: String, tag: String, description: String? = null, onChange: (Int) -> Unit) {
    // The slider moves over indexes of idleLevels rather than over minutes, so its stops are
    // evenly spaced whatever the gaps between the minute values.
    val levels = PerformanceProfile.idleLevels
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            // 0 shows as 永不; any other value shows as that many minutes.
            Text(if (minutes == 0) "永不" else "$minutes 分钟", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
        Text(hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // idleLevelIndex turns the minutes back into a slider position. Slider's steps counts only
        // the stops between its two ends, so size - 2 gives one stop per level. For example, 5
        // levels give the range 0..4 with 3 steps, which is stops at 0, 1, 2, 3 and 4.
        Slider(
            value = PerformanceProfile.idleLevelIndex(minutes).toFloat(),
            onValueChange = { levels[it.roundToInt()].let { m -> if (m != minutes) onChange(m) } },
            valueRange = 0f..levels.lastIndex.toFloat(),
            steps = levels.size - 2,
            modifier = Modifier.testTag(tag),
        )
        description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/**
 * Covers every PerformanceTier with no else branch, so a new tier needs a label here before the
 * code compiles.
 */
private fun tierLabel(tier: PerformanceTier) = when (tier) {
    PerformanceTier.LOW -> "省电"
    PerformanceTier.MEDIUM -> "均衡"
    PerformanceTier.HIGH -> "流畅"
}
