package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text

/**
 * The performance page (route performance): what this device was rated, automatic presets, the
 * three presets by hand, and a link to the key effects they switch.
 */
@Composable
fun PerformanceSettingsContent(onToKeyEffect: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Bumped on every preference change, so the page re-reads what a preset or another page wrote.
    val revision = remember { mutableIntStateOf(0) }
    DisposableEffect(context) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> revision.intValue++ }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    revision.intValue
    val settings = PerformanceProfile.read(context)
    val auto = PerformanceProfile.isAuto(context)
    val current = PerformanceProfile.matching(settings)
    val verdict = PerformanceTiers.explain(RuntimePreferences.read(context), PerformanceTiers.cpuThresholds)
    KeyboardSettingsScaffold("性能", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("performance-page")) {
            PluginEntries.SettingsSection("本机") {
                PluginEntries.StatRow("性能档位", tierLabel(verdict.tier))
                PluginEntries.StatRow("当前负载", "${PerformanceProfile.score(settings)} / 100")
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
            PluginEntries.SettingsNote(
                if (current == null) "已手动调整，不属于任何预设。" else "档位越高越流畅，耗电和内存也越多。",
            )
        }
    }
}

private fun tierLabel(tier: PerformanceTier) = when (tier) {
    PerformanceTier.LOW -> "省电"
    PerformanceTier.MEDIUM -> "均衡"
    PerformanceTier.HIGH -> "流畅"
}
