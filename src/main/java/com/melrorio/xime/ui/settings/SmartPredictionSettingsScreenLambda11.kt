package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel
import com.melrorio.xime.viewmodel.SmartPredictionUiState

/**
 * Content of the feature-switch section: a row with a title column and, on the right, either a
 * spinner or the enable switch. The state is read from uiState on each composition.
 */
class SmartPredictionSettingsScreenLambda11(
    private val model: SmartPredictionSettingsViewModel,
    private val uiState: MutableState<SmartPredictionUiState>
) : (Any?, Any?, Any?) -> Any {
        override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
            val composer = p2 as Composer
            val changed = p3 as Int
            // (changed and 0x11) == 16 means the caller reports no change. Only then may the body
            // be skipped; otherwise it is emitted.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                PluginEntries.SettingsSection("\u529f\u80fd\u5f00\u5173", modifier = null, content = rememberComposableLambda(1858487932, { _: Any?, p22: Any?, p23: Any? ->
                        val sectionComposer = p22 as Composer
                        val sectionChanged = p23 as Int
                        // The same skip rule applies to the inner section content with its own
                        // flags.
                        if (sectionComposer.shouldExecute((sectionChanged and 0x11) != 16, sectionChanged and 1)) {
                            // Row: title column on the left, switch or progress on the right
                            val rowModifier = Modifier.settingsSearchAnchor("\u542f\u7528\u667a\u80fd\u8054\u60f3").fillMaxWidth(1.0f).padding(16.dp)
                            // Children of the row are centred vertically, so the 24dp spinner and
                            // the switch line up with the two-line title column.
                            val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, sectionComposer, 48)
                            val rowKeyHash = sectionComposer.compositeKeyHashCode.hashCode()
                            val rowLocals = sectionComposer.currentCompositionLocalMap
                            val rowMaterializedModifier = materializeModifier(sectionComposer, rowModifier)
                            // Opens the row node. It is created on first insertion and reused on
                            // recomposition, and must be closed by the endNode at the end of this
                            // block.
                            sectionComposer.startReusableNode()
                            if (sectionComposer.inserting) {
                                sectionComposer.createNode(ComposeUiNode.Constructor)
                            } else {
                                sectionComposer.useNode()
                            }
                            // These set the measure policy, locals, key hash and modifier on the
                            // new or reused node before any child is emitted.
                            Updater<ComposeUiNode>(sectionComposer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                            Updater<ComposeUiNode>(sectionComposer).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                            Updater<ComposeUiNode>(sectionComposer).set(rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                            Updater<ComposeUiNode>(sectionComposer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                            Updater<ComposeUiNode>(sectionComposer).set(rowMaterializedModifier, ComposeUiNode.SetModifier)
                            // Weight 1 with fill fills the width the trailing control leaves, so
                            // long text wraps instead of pushing the switch off screen.
                            val columnModifier = LayoutWeightElement(1.0f, true)
                            val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, sectionComposer, 0)
                            val columnKeyHash = sectionComposer.compositeKeyHashCode.hashCode()
                            val columnLocals = sectionComposer.currentCompositionLocalMap
                            val columnMaterializedModifier = materializeModifier(sectionComposer, columnModifier)
                            // Opens the column node. It is closed right after the note, so the
                            // spinner or switch becomes a sibling in the row.
                            sectionComposer.startReusableNode()
                            if (sectionComposer.inserting) {
                                sectionComposer.createNode(ComposeUiNode.Constructor)
                            } else {
                                sectionComposer.useNode()
                            }
                            Updater<ComposeUiNode>(sectionComposer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                            Updater<ComposeUiNode>(sectionComposer).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                            Updater<ComposeUiNode>(sectionComposer).set(columnKeyHash, ComposeUiNode.SetCompositeKeyHash)
                            Updater<ComposeUiNode>(sectionComposer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                            Updater<ComposeUiNode>(sectionComposer).set(columnMaterializedModifier, ComposeUiNode.SetModifier)
                            val bodyLarge = sectionComposer.consume(LocalTypography).bodyLarge
                            Text(text = "\u542f\u7528\u667a\u80fd\u8054\u60f3", fontWeight = FontWeight.Medium, style = bodyLarge, composer = sectionComposer, changed = 196614, changed1 = 0, mask = 65502)
                            val bodySmall = sectionComposer.consume(LocalTypography).bodySmall
                            Text(text = "\u4e0a\u5c4f\u540e\u63a5\u7740\u7ed9\u51fa\u4e0b\u4e00\u4e2a\u8bcd\uff1b\u82f1\u6587\u76f4\u63a5\u8f93\u5165\u65f6\u8865\u5168\u5355\u8bcd", color = sectionComposer.consume(LocalColorScheme).onSurfaceVariant, style = bodySmall, composer = sectionComposer, changed = 6, changed1 = 0, mask = 65530)
                            GuideText.PerformanceCostNote(PerformanceCosts.Item.PREDICTION, composer = sectionComposer, changed = 6, mask = 6)
                            sectionComposer.endNode()
                            // While loading, the spinner takes the switch's place, so the switch
                            // cannot be toggled during a load.
                            if (uiState.value.isLoading) {
                                // Each branch has its own replace-group key, so the slot state of
                                // one branch is never reused by the other.
                                sectionComposer.startReplaceGroup(1761978782)
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp, composer = sectionComposer, changed = 390, mask = 58)
                                sectionComposer.endReplaceGroup()
                            } else {
                                sectionComposer.startReplaceGroup(1762213111)
                                val isEnabled = uiState.value.isEnabled
                                // The handler is remembered and rebuilt only when the model
                                // instance changes, so the Switch does not get a new lambda on
                                // every recomposition.
                                val changedInstance = sectionComposer.changedInstance(model)
                                var onCheckedChange = sectionComposer.rememberedValue()
                                if (changedInstance || onCheckedChange == Composer.Empty) {
                                    // Kind 1 selects the enable-switch handling in
                                    // SmartPredictionSettingsScreenLambda0.
                                    onCheckedChange = SmartPredictionSettingsScreenLambda0(model, 1)
                                    sectionComposer.updateRememberedValue(onCheckedChange)
                                }
                                Switch(checked = isEnabled, onCheckedChange = onCheckedChange as Function1<Boolean, Unit>, colors = SwitchDefaults.colors(sectionComposer), composer = sectionComposer, changed = 0, mask = 92)
                                sectionComposer.endReplaceGroup()
                            }
                            // Closes the row node opened above. Start and end calls must stay
                            // balanced.
                            sectionComposer.endNode()
                        } else {
                            sectionComposer.skipToGroupEnd()
                        }
                        Unit
                    }, composer), composer = composer, changed = 390, mask = 2)
                return Unit
            }
            composer.skipToGroupEnd()
            return Unit
        }
    }
