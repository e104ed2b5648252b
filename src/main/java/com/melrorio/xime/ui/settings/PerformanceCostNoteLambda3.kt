/*
 * Renders the performance-cost part of the settings screen from a cost source and load. A padded
 * column first shows the total load text and a breakdown of how each selected cost was obtained.
 * Below it come one row per switchable item, grouped rows for the fuzzy rules, rows for the T9
 * model, the resident voice model and imported dictionaries, and a note listing selected items
 * that have no measurement. Everything past the fallback line needs both source and load to be
 * non-null. Switch changes are reported through onToggle, so the caller owns and updates the
 * selection state.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.PerformanceCosts.Item
import com.melrorio.xime.settings.PerformanceCosts.Load
import com.melrorio.xime.settings.PerformanceCosts.Source
import com.melrorio.xime.ui.i18n.Text

/**
 * selectedIds are the items currently switched on. enabledIds name items that keep a row even when
 * they are switched off or their cost can't be described.
 */
internal class PerformanceCostNoteLambda3(
    private val source: Source?,
    private val load: Load?,
    private val enabledIds: Set<String>,
    private val dictionaryCount: Int,
    private val selectedIds: Set<String>,
    private val t9Enabled: Boolean,
    private val onToggle: (String, Boolean) -> Unit,
    private val voiceEnabled: Boolean
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(16.dp)
                .testTag("perf-cost-total"), verticalArrangement = Arrangement.spacedBy(
                4.dp
            ), horizontalAlignment = Alignment.Start
        ) {
            // Copying into locals lets the null check below narrow the values for the whole block.
            val safeSource = source
            val safeLoad = load
            if (safeSource != null && safeLoad != null) {
                val dev = safeSource.device
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        "当前总开销", style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.width(8.dp))
                    // When describeLoad returns null, the fixed fallback text takes the place of a
                    // summary.
                    val summary =
                        PerformanceCosts.describeLoad(safeLoad, dev, safeSource.here)
                            ?: "没有额外开销"
                    Text(
                        summary,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.testTag("perf-cost-total-value")
                    )
                }
                // Adds the T9 model id only when T9 is on and the device has a model. distinct
                // stops it being counted twice if selectedIds already holds that id. Ids with no
                // cost on this device are dropped by mapNotNull.
                val selCosts =
                    ((selectedIds + listOfNotNull(
                        if (t9Enabled && dev.t9Model != null) "t9_model" else null
                    )).distinct()).mapNotNull { id ->
                        if (id == "t9_model") dev.t9Model else dev.items.get(id)
                    }
                // The three counts split the costs: basis "engine", non-engine and estimated, and
                // the rest. For example, 5 costs with 2 engine and 1 estimated non-engine give
                // measuredN 2, sameKindN 1, estimatedN 2.
                val measuredN = selCosts.count({ it.basis == "engine" })
                val sameKindN = selCosts.count({ (it.basis != "engine") && it.estimated })
                val estimatedN = selCosts.size - measuredN - sameKindN
                // The local device is checked first, then the same model, and otherwise the device
                // name gets the measured suffix.
                val sameMeasuredLabel =
                    if (safeSource.local) "本机实测"
                    else if (safeSource.sameModel) "同型号实测"
                    else PerformanceCosts.deviceName(dev) + " 实测"
                val bits =
                    listOfNotNull(
                        if (measuredN > 0) "电脑引擎实测 $measuredN 项" else null,
                        if (estimatedN > 0) "$sameMeasuredLabel $estimatedN 项" else null,
                        if (sameKindN > 0) "按同类推算 $sameKindN 项" else null
                    )
                Text(
                    buildString {
                        // The breakdown sentence appears only when some category is non-zero,
                        // which means selCosts is non-empty. The per-key baseline is always
                        // appended.
                        if (bits.isNotEmpty()) {
                            append("开着的 ${selCosts.size} 项：")
                            append(bits.joinToString("，"))
                            append("。")
                        }
                        append("全关时每键 ${PerformanceCosts.oneDecimal(dev.baseline.keyMs)} ms")
                        // A scaled source adds a note naming the device the figures were scaled
                        // from.
                        if (safeSource.scaled)
                            append("(${PerformanceCosts.deviceName(dev)} 按本机档位折算)")
                        append("。")
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // Shown when either source or load is null.
                Text(
                    "暂时算不出总开销。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // These rows are emitted after the summary column, in the caller's layout, and repeat the
        // same null checks, so no rows appear without both values.
        val shownSource = source
        if (shownSource != null) {
            val normalLoad = load
            if (normalLoad != null) {
                val device = shownSource.device
                // Engine fuzzy rules are non-nineKey items with the "fuzzy_" prefix. Keyboard
                // fuzzy rules are nineKey items with the "t9_fuzzy_" prefix.
                val engineRuleIds =
                    Item.entries.filter({ (!it.nineKey) && it.id.startsWith("fuzzy_") })
                val keyboardRuleIds =
                    Item.entries.filter({ it.nineKey && it.id.startsWith("t9_fuzzy_") })
                // Fuzzy rules get grouped rows further down instead of one row each
                val directSwitchIds =
                    Item.entries.filterNot(engineRuleIds::contains).filterNot(keyboardRuleIds::contains)
                        .filter({ selectedIds.contains(it.id) || enabledIds.contains(it.id) })
                // Items in enabledIds are listed even when their cost can't be described; switched-on rows go first
                val directRows =
                    directSwitchIds.map({ item -> item to device.items[item.id] })
                        .filter({ (item, cost) ->
                            (enabledIds.contains(item.id)) || (PerformanceCosts.describe(cost, device, null)) != null
                        })
                        .sortedWith(compareBy({ !selectedIds.contains(it.first.id) }))
                // Each row gets a divider above it. Off rows show the fixed off text, and an on
                // row whose describe returns null shows an empty value. Only on rows pass
                // shownSource.here to describe.
                directRows.forEach { row ->
                    val item = row.first
                    val cost = row.second
                    val isOn = selectedIds.contains(item.id)
                    CostDivider()
                    PluginEntries.SettingsListRow(
                        title = item.title,
                        modifier = Modifier.testTag("perf-cost-row:${item.id}"),
                        value = if (isOn) PerformanceCosts.describe(cost, device, shownSource.here) ?: ""
                        else "已关"
                    ) {
                        // The switch reports the item's own id and its new state, and the caller
                        // decides the new selection.
                        Switch(checked = isOn, onCheckedChange = { onToggle(item.id, it) })
                    }
                }
                // Selected engine rules share one row whose title carries their count. That row is
                // skipped when describe returns null for their combined groupCost.
                val engineRules = engineRuleIds.filter { selectedIds.contains(it.id) }
                if (engineRules.isNotEmpty()) {
                    val ruleCost =
                        PerformanceCosts.describe(
                            groupCost(device, engineRules),
                            device,
                            null
                        )
                    if (ruleCost != null) {
                        CostDivider()
                        PluginEntries.SettingsListRow(
                            title = "模糊音(${engineRules.size} 组)",
                            value = ruleCost,
                            modifier = Modifier.testTag("perf-cost-row:fuzzy")
                        )
                    }
                }
                val selectedT9Rules = keyboardRuleIds.filter { selectedIds.contains(it.id) }
                // The row appears when any keyboard rule is selected, or when the first keyboard
                // rule's id is in enabledIds. In the second case it shows the off text.
                if (selectedT9Rules.isNotEmpty() || (enabledIds.contains(keyboardRuleIds.first().id))) {
                    val value = if (selectedT9Rules.isNotEmpty())
                        PerformanceCosts.describe(
                            groupCost(
                                device,
                                selectedT9Rules
                            ), device, null
                        )
                            ?: ""
                    else
                        "已关"
                    CostDivider()
                    PluginEntries.SettingsListRow(
                        title = "九键按数字也模糊",
                        value = value,
                        modifier = Modifier.testTag("perf-cost-row:t9-fuzzy-digits")
                    ) {
                        // The switch is on if any keyboard rule is selected. Flipping it sends the
                        // same value to onToggle for every keyboard rule, so they switch as one
                        // set.
                        Switch(
                            checked = selectedT9Rules.isNotEmpty(),
                            onCheckedChange = { on -> keyboardRuleIds.forEach { onToggle(it.id, on) } })
                    }
                }
                // Shown only when T9 is enabled, the device has a T9 model, and describe returns
                // text.
                val displayedT9Costs =
                    device.t9Model?.takeIf { t9Enabled }?.let { c ->
                        PerformanceCosts.describe(c, device, null)
                    }
                if (displayedT9Costs != null) {
                    CostDivider()
                    PluginEntries.SettingsListRow(
                        title = "九键词组模型",
                        value = displayedT9Costs,
                        modifier = Modifier.testTag("perf-cost-t9-model")
                    )
                }
                // Shown only when voice is enabled, the device has a resident voice cost, and
                // describe returns text.
                val voiceResident = device.voiceResident
                val voiceText =
                    voiceResident?.takeIf { voiceEnabled }
                        ?.let { PerformanceCosts.describe(it, device, null) }
                if (voiceText != null) {
                    CostDivider()
                    PluginEntries.SettingsListRow(
                        title = "语音模型常驻",
                        value = voiceText,
                        modifier = Modifier.testTag("perf-cost-voice-resident")
                    )
                }
                val dictN = dictionaryCount
                // The dictionary cost keeps its other fields but takes keyMs from the device's
                // dictionary baseline, which is null when there is no baseline. The row shows
                // whenever dictionaryCost is non-null, falling back to fixed text if describe
                // returns null.
                val dictRaw = PerformanceCosts.dictionaryCost(device, dictN)
                val dictGain = dictRaw?.copy(keyMs = device.dictionaryBaseline?.keyMs)
                if (dictGain != null) {
                    val dictCostText =
                        PerformanceCosts.describe(dictGain, device, null) ?: "测不出差别"
                    CostDivider()
                    PluginEntries.SettingsListRow(
                        title = "导入的词库($dictN 词)",
                        value = dictCostText,
                        modifier = Modifier.testTag("perf-cost-dictionaries")
                    )
                }
                // Collects selected Item entries with no entry in device.items, fuzzy rules
                // included. Their titles are joined into one note below the rows.
                val ledNoRate =
                    Item.entries.filterTo(ArrayList<Item>(), ({
                        selectedIds.contains(it.id) && !(device.items.containsKey(it.id))
                    })
                    )
                if (ledNoRate.isNotEmpty()) {
                    val value = ledNoRate.joinToString(
                        separator = "、",
                        transform = { it.title }
                    )
                    Text(
                        "开着但没测过：${value}",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
