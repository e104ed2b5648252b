/*
 * Lays out the setup guide screen as one vertically scrolling column and picks what to show from
 * three nullable inputs. Until both facts and plan are present it shows only the fixed text line
 * and a centered spinner. Once they are present, a non-null result switches it to the device and
 * result sections. Otherwise it runs through the question, input, device, keep, remove and summary
 * sections down to the apply button. The class holds no state of its own: every choice comes back
 * in through the constructor values, and every change leaves through the callbacks.
 */
package com.melrorio.xime.ui.settings

import android.text.format.Formatter
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuideResult
import com.melrorio.xime.model.SetupPlan
import com.melrorio.xime.ui.i18n.Text

internal class SetupGuideBody(
    private val scroll: ScrollState,
    private val facts: SetupFacts?,
    private val plan: SetupPlan?,
    private val result: SetupGuideResult?,
    private val onDeviceAction: () -> Unit,
    private val onResultDone: () -> Unit,
    private val onMore: (() -> Unit)?,
    private val onAnswerChange: (Any?) -> Unit,
    private val inputChecked: Boolean,
    private val onInputChange: (Boolean) -> Unit,
    private val removeSelection: Set<String>,
    private val onRemoveToggle: (String, Boolean) -> Unit,
    private val applying: Boolean,
    private val onApply: () -> Unit,
    private val allowMetered: Boolean,
    private val onAllowMeteredChange: (Boolean) -> Unit
) {
    /**
     * The outer padding is applied before verticalScroll, so the scrolling area sits inside it.
     * The 16 dp side padding comes after the scroll, so it belongs to the scrolled content.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scroll)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // spacedBy(20.dp) still adds its gap after this 4 dp spacer, so the text starts 24 dp
            // below the top of the scroll area.
            Spacer(Modifier.height(4.dp))
            Text(
                text = "\u56de\u7b54\u51e0\u4e2a\u95ee\u9898\uff0c\u6309\u4f60\u7684\u4e60\u60ef\u8bbe\u597d\u952e\u76d8\uff0c\u5e76\u6e05\u6389\u7528\u4e0d\u5230\u7684\u6a21\u578b\u3002",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
            // Both facts and plan are needed before any section can be drawn; if either is null,
            // the loading row below is shown instead.
            if (facts != null && plan != null) {
                val remove = plan.remove
                // A non-null result drops the question, remove and apply controls. Only the device
                // section and the result with its done and more actions remain.
                if (result != null) {
                    PluginEntries.DeviceSection(facts, onDeviceAction)
                    PluginEntries.ResultSection(result, onResultDone, onMore)
                    // The last child still gets a 20 dp gap before it, so the content ends 44 dp
                    // above the bottom.
                    Spacer(Modifier.height(24.dp))
                } else {
                    PluginEntries.AnswerSection(facts, plan.answers, onAnswerChange)
                    PluginEntries.InputSection(plan.input, inputChecked, onInputChange)
                    PluginEntries.DeviceSection(facts, onDeviceAction)
                    PluginEntries.KeepSection(plan.keep, facts.device)
                    // With nothing to remove, the remove section is skipped entirely, but the
                    // summary below is still drawn.
                    if (remove.isNotEmpty()) {
                        PluginEntries.RemoveSection(remove, removeSelection, onRemoveToggle)
                    }
                    // The summary gets removeSelection rather than plan.remove, so it reflects
                    // what the user has ticked, not every entry the plan offers.
                    PluginEntries.SummarySection(facts, plan, removeSelection)
                    // Downloads over a metered connection need the user's consent
                    if (facts.metered && facts.online && plan.downloadBytes > 0L) {
                        // All three conditions must hold. At 0 download bytes, or when offline,
                        // the card is hidden and allowMetered is not shown at all.
                        PluginEntries.GuideCard {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // formatShortFileSize turns the byte count into a short localized
                                // size, for example 1536000 bytes into about 1.5 MB. weight(1f)
                                // gives the text all the width the switch leaves.
                                Text(
                                    text = Formatter.formatShortFileSize(LocalContext.current, plan.downloadBytes),
                                    modifier = Modifier.weight(1f)
                                )
                                // The switch only reports flips through onAllowMeteredChange; it
                                // shows whatever allowMetered the caller passes back in.
                                Switch(checked = allowMetered, onCheckedChange = onAllowMeteredChange)
                            }
                        }
                    }
                    // Disabling the button while applying means onApply cannot fire again until
                    // the caller clears applying.
                    Button(
                        onClick = onApply,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .testTag("setup-guide-apply"),
                        enabled = !applying
                    ) {
                        // While applying, a 20 dp spinner replaces the label, and heightIn keeps
                        // the button at least 56 dp tall either way.
                        if (applying) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else {
                            Text(text = "\u5e94\u7528\u8bbe\u7f6e")
                        }
                    }
                    Text(
                        text = "\u4ee5\u540e\u53ef\u4ee5\u968f\u65f6\u91cd\u65b0\u8bbe\u7f6e\u3002",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, lineHeight = 22.sp)
                    )
                    // The same nullable onMore is also handed to ResultSection without this check.
                    if (onMore != null) {
                        PluginEntries.MoreEntry(onMore)
                    }
                    Spacer(Modifier.height(24.dp))
                }
            } else {
                // Loading state: a spinner centered in a full-width row with 24 dp padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
