package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.i18n.Text

/**
 * Learning-data panel: counts, an export button, a replace-import button and an optional status
 * line.
 */
class SmartPredictionSettingsScreenLambda28(
    private val localEntryCount: Int,
    private val observationCount: Long,
    private val profileCandidateCount: Int,
    private val isBusy: Boolean,
    private val onExportLearning: () -> Unit,
    private val onImportReplace: () -> Unit,
    private val statusMessage: String
) : (Any?, Any?, Any?) -> Any {
        override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                val controlModifier = Modifier.fillMaxWidth(1.0f).padding(16.dp)
                // Children are spaced 8dp apart and aligned to the start.
                val controlMeasurePolicy = columnMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Start, composer, 6)
                val controlCompKeyHash = composer.compositeKeyHashCode.hashCode()
                val controlScopeRememberMap = composer.currentCompositionLocalMap
                val controlMaterializedModifier = materializeModifier(composer, controlModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(ComposeUiNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(controlMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(controlScopeRememberMap, ComposeUiNode.SetResolvedCompositionLocals)
                Updater<ComposeUiNode>(composer).set(controlCompKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater<ComposeUiNode>(composer).set(controlMaterializedModifier, ComposeUiNode.SetModifier)
                Text(text = "\u672c\u673a\u5b66\u4e60\uff1a$localEntryCount \u79cd\u7ec4\u5408 \u00b7 \u7d2f\u8ba1 $observationCount \u6b21", composer = composer, changed = 0, changed1 = 0, mask = 131070)
                Text(text = "\u4e2a\u4eba\u8bed\u6599\u65b9\u6848\uff1a$profileCandidateCount \u6761\u8054\u60f3", color = composer.consume(LocalColorScheme).onSurfaceVariant, composer = composer, changed = 0, changed1 = 0, mask = 131066)
                val bodySmall = composer.consume(LocalTypography).bodySmall
                Text(text = "\u6253\u5b57\u65f6\u81ea\u52a8\u5b66\u4e60\uff0c\u53ef\u5bfc\u5165\u5bfc\u51fa\u3002", color = composer.consume(LocalColorScheme).onSurfaceVariant, style = bodySmall, composer = composer, changed = 6, changed1 = 0, mask = 65530)
                // Both buttons are disabled while isBusy is true, so neither can be pressed during
                // a running operation.
                Button(onClick = onExportLearning, modifier = Modifier.fillMaxWidth(1.0f), enabled = !isBusy, content = `ComposableSingletons$SettingsSearchKt`.`lambda$-223363023`, composer = composer, changed = 805306416, mask = 504)
                OutlinedButton(onClick = onImportReplace, modifier = Modifier.fillMaxWidth(1.0f), enabled = !isBusy, content = `ComposableSingletons$SettingsSearchKt`.`lambda$1450446515`, composer = composer, changed = 805306416, mask = 504)
                // A blank status adds no text. Each branch opens a replace group with a different
                // key, so the single endReplaceGroup below balances either path.
                if (!statusMessage.isBlank()) {
                    composer.startReplaceGroup(-1104906791)
                    Text(text = statusMessage, style = composer.consume(LocalTypography).bodySmall, composer = composer, changed = 0, changed1 = 0, mask = 65534)
                } else {
                    composer.startReplaceGroup(107681665)
                }
                composer.endReplaceGroup()
                // Closes the column node opened above.
                composer.endNode()
                return Unit
            }
            composer.skipToGroupEnd()
            return Unit
        }
    }
