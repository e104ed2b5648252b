/*
 * Renders one of 24 small Compose bodies, mostly button or row labels, each driven by a single
 * MutableState chosen when the object is built. The caller builds one instance per use with a
 * state holder and a classId, then Compose invokes it as a three-argument composable lambda. Each
 * body runs only when the composer asks for it and otherwise skips to the end of its group,
 * keeping the earlier output. Bodies that remember a click handler keep it in the composer's slot
 * table across recompositions.
 */
package com.melrorio.xime.ocr

import android.net.Uri
import androidx.camera.core.ImageReaderProxys
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import coil.util._Bitmaps
import com.melrorio.xime.CustomLayoutActivityKt
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda3`
import com.melrorio.xime.runtime.adaptation.DeviceCapabilities
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.`BackupSettingsScreenKt$$ExternalSyntheticLambda8`
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.DoublePinyinSettingsScreenKt
import com.melrorio.xime.ui.settings.GlideChoice
import com.melrorio.xime.ui.settings.GlideContributeMode
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.`PluginMarketTabKt$$ExternalSyntheticLambda5`
import com.melrorio.xime.ui.settings.SettingsSearchKt
import com.melrorio.xime.ui.settings.`SettingsSearchKt$$ExternalSyntheticLambda2`
import com.melrorio.xime.viewmodel.ModelManagementUiState
import com.melrorio.xime.viewmodel.PluginMarketState
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaUiState

/**
 * Holds the state read by every body; classId picks the body, and any value outside 0 to 22 falls
 * through to the last branch.
 */
class OcrCameraPanelLambda11(
    val state: MutableState<Any?>,
    val classId: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * p1 is not read by any branch; p2 must be the GapComposer and p3 the Int change flags, and
     * either cast throws a ClassCastException if the caller passes something else.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            // The composer decides from the flags whether to run the body; for example, changed =
            // 16 gives 0 and false, while changed = 17 gives 1 and true. When it declines,
            // skipToGroupEnd reuses the output already in the slot table.
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getCameraAlt(), null, SizeKt.size_3ABfNKs(Modifier, 20f), 0L, composer, 432, 8)
                OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier, 6f))
                // The label switches on whether a Uri is held: null shows the
                // capture-and-recognize text, any Uri shows the shorter recognize text. A value
                // that is not a Uri makes the cast throw.
                TextKt.Text_Nvy7gAk(if ((state.value as Uri?) == null) "拍照识别" else "识别", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
            } else composer.skipToGroupEnd()
        }
        1 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The Boolean returned by the helper, given the whole state holder, picks between
                // the save label and the saving-in-progress label.
                UiTextKt.Text__4IGK_g(if (!CustomLayoutActivityKt.`CustomLayoutManager$lambda$25`(state)) "保存布局" else "保存中…", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        2 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The trailing slot is a remembered composable lambda built from the same state
                // with selector 0, so the row's trailing content shares this state.
                PluginEntries.SettingsListRow_uDo3WH8("26键", "固定字母排列 · 各输入方案共用符号", null, 0L, Thread_jvmKt.rememberComposableLambda(-375001038, `CustomLayoutActivityKt$$ExternalSyntheticLambda3`(state, 0), composer), composer, 24630, 12)
            } else composer.skipToGroupEnd()
        }
        3 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The busy icon is on only while the state string equals "export"; any other
                // value, including null, shows the idle icon next to the export label.
                AboutScreenKt.BusyIcon((state.value as String?) == "export", DoublePinyinSettingsScreenKt.`lambda$1724352066`, composer, 48); UiTextKt.Text__4IGK_g("导出备份", OffsetKt.`padding_qDBjuR0$default`(Modifier, 6f, 0f, 0f, 0f, 14), 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 131068)
            } else composer.skipToGroupEnd()
        }
        4 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // Same layout as the export branch, but keyed on "import", so at most one of the
                // two rows shows as busy for a given state value.
                AboutScreenKt.BusyIcon((state.value as String?) == "import", DoublePinyinSettingsScreenKt.`_lambda$_1771807232`, composer, 48); UiTextKt.Text__4IGK_g("从备份恢复", OffsetKt.`padding_qDBjuR0$default`(Modifier, 6f, 0f, 0f, 0f, 14), 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 131068)
            } else composer.skipToGroupEnd()
        }
        5 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                val fullWidth = SizeKt.fillMaxWidth(Modifier, 1f)
                // composer.changed(state) is true when this state holder differs from the one
                // recorded last time, which forces a fresh click lambda below.
                val stateChanged = composer.changed(state)
                // The remembered slot is Composer.Empty on first composition, so the handler is
                // built then or when the state changed, and reused otherwise.
                var onHintClick = composer.rememberedValue()
                if (stateChanged || onHintClick == Composer.Empty) {
                    onHintClick = `BackupSettingsScreenKt$$ExternalSyntheticLambda8`(state, 5)
                    composer.updateRememberedValue(onHintClick)
                }
                // The modifier order is fill width, then clickable, then a 4 dp start padding,
                // then the test tag, so the whole row is the click target and the padding sits
                // inside it.
                val rowModifier = TestTagKt.testTag(OffsetKt.`padding_qDBjuR0$default`(ImageKt.`clickable_oSLSa3U$default`(fullWidth, false, null, null, onHintClick as () -> Unit, 15), 4f, 0f, 0f, 0f, 14), "cell-dictionary-import-hint")
                // Inlined Row: emit the layout node by hand
                val measurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.CenterVertically, composer, 48)
                // The key hash, the composition locals and the materialized modifier are read
                // before the node starts, because the setters below need them.
                val keyHash = composer.compositeKeyHashCode.hashCode()
                val locals = composer.currentCompositionLocalScope()
                val materialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                val constructor = ComposeUiNode.Constructor
                // createNode runs only while inserting on first composition; on recomposition
                // useNode reuses the existing layout node, and the setters then update only values
                // that differ.
                composer.startReusableNode()
                if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                // The deactivation check runs before the modifier is set, so the modifier lands on
                // a node that is active again.
                Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                // Typography and colors are read from the composition locals in effect here, so
                // the hint follows the current theme.
                val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                // The weight of 1f with fill set to true lets the hint take all width the button
                // leaves over, so long text wraps instead of pushing the button out.
                UiTextKt.Text__4IGK_g("支持搜狗、QQ、百度、Gboard、微软拼音、Rime 等格式", LayoutWeightElement(1f, true), onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6, 0, 65528)
                // The second remembered slot follows the same rule as the first, but with selector
                // 6 it builds a distinct import handler from the same state.
                val stateChangedForImport = composer.changed(state)
                var onImportClick = composer.rememberedValue()
                if (stateChangedForImport || onImportClick == Composer.Empty) {
                    onImportClick = `BackupSettingsScreenKt$$ExternalSyntheticLambda8`(state, 6)
                    composer.updateRememberedValue(onImportClick)
                }
                CardKt.TextButton(onImportClick as () -> Unit, null, false, null, null, null, DoublePinyinSettingsScreenKt.`lambda$1965652839`, composer, 805306368, 510)
                // end(true) closes the node started by startReusableNode; leaving it out would
                // unbalance the composer's groups for everything after.
                composer.end(true)
            } else composer.skipToGroupEnd()
        }
        6 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The row's content is a remembered composable lambda from the shared state with
                // selector 16; the group key keeps that lambda stable across recompositions.
                AboutScreenKt.ClipboardSettingsRow(false, true, null, false, Thread_jvmKt.rememberComposableLambda(321096126, `CustomLayoutActivityKt$$ExternalSyntheticLambda3`(state, 16), composer), composer, 24630, 12)
            } else composer.skipToGroupEnd()
        }
        7 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // A true state shows the collapse label and false shows the fallback-expand label;
                // a null value makes the Boolean cast throw.
                UiTextKt.Text__4IGK_g(if (state.value as Boolean) "收起手动连接与其他服务" else "备用：手动连接与其他服务", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        8 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // Like branch 1, the helper's Boolean result picks between the save-scheme label
                // and the saving label.
                UiTextKt.Text__4IGK_g(if (!DoublePinyinSettingsScreenKt.`DoublePinyinSettingsContent$lambda$16`(state)) "保存方案" else "保存中…", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        9 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The title of the current GlideContributeMode is drawn at 16 sp, followed by a
                // drop-down arrow whose content description names the switch.
                UiTextKt.Text__4IGK_g((state.value as GlideContributeMode).title, null, 0L, _Bitmaps.getSp(16), null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062); IconKt.Icon_ww6aTOc_2(ViewPorts.getArrowDropDown(), "切换键盘", null, 0L, composer, 48, 12)
            } else composer.skipToGroupEnd()
        }
        10 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // Like branch 9, but it reads a GlideChoice title at the default size, with its
                // own content description.
                UiTextKt.Text__4IGK_g((state.value as GlideChoice).title, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070); IconKt.Icon_ww6aTOc_2(ViewPorts.getArrowDropDown(), "选择滑什么", null, 0L, composer, 48, 12)
            } else composer.skipToGroupEnd()
        }
        11 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // An empty string opens a group under a different key and draws nothing, so the
                // two shapes never share slots; a non-empty string is drawn in onSurfaceVariant.
                if ((state.value as String).length > 0) { composer.startReplaceGroup(-868354974); UiTextKt.Text__4IGK_g(state.value as String, null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066) } else composer.startReplaceGroup(-1149137951)
                // This one end(false) closes whichever replace group the branch above opened.
                composer.end(false)
            } else composer.skipToGroupEnd()
        }
        12 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The string is drawn as is; an empty value still emits a Text node, unlike branch
                // 11.
                UiTextKt.Text__4IGK_g(state.value as String, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        13 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                val deleteModifier = TestTagKt.testTag(Modifier, "model-detail-delete")
                var onDelete = composer.rememberedValue()
                // There is no changed(state) check here, so the handler built on first
                // composition, with selector 5, is the one kept for later recompositions.
                if (onDelete == Composer.Empty) {
                    onDelete = `PluginMarketTabKt$$ExternalSyntheticLambda5`(state, 5)
                    composer.updateRememberedValue(onDelete)
                }
                // The tagged OutlinedButton takes its content from a shared composable singleton,
                // so only the handler and tag are set in this branch.
                CardKt.OutlinedButton(onDelete as () -> Unit, deleteModifier, false, null, null, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_806945952`, composer, 805306422, 508)
            } else composer.skipToGroupEnd()
        }
        14 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The count is the size of filteredModels, so it shows what the current filter
                // leaves; for example, 3 models give "共 3 个模型" at the start of the summary.
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 8f)); val summary = "共 " + (state.value as ModelManagementUiState).filteredModels.size + " 个模型 · 在本机运行，较耗电"
                val labelSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                val outline = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline
                // Padding of 12 dp at the start and end and 16 dp at the bottom, with no top
                // padding, since the spacer above already gives 8 dp.
                UiTextKt.Text__4IGK_g(summary, OffsetKt.`padding_qDBjuR0$default`(Modifier, 12f, 0f, 12f, 16f, 2), outline, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, composer, 48, 0, 65528)
            } else composer.skipToGroupEnd()
        }
        15 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // A blank updatedAt becomes null, which drops the update part from the summary
                // below.
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 8f)); val updatedAt = (state.value as SchemaMarketUiState).updatedAt.takeIf { !it.isBlank() }
                // A non-blank source is shown after the source prefix; a blank one falls back to
                // the fixed default-source label.
                val sourceLabel = if (!(state.value as SchemaMarketUiState).source.isBlank()) "来源：" + (state.value as SchemaMarketUiState).source else "来自 CyIME 官方源"
                val builder = StringBuilder()
                builder.append("共 " + (state.value as SchemaMarketUiState).filteredSchemes.size + " 个方案(" + sourceLabel)
                // For example, 3 schemes, source "X" and a blank updatedAt give "共 3 个方案(来源：X)";
                // with a value present, " · 更新于 " and that value go before the closing
                // parenthesis.
                if (updatedAt != null) builder.append(" · 更新于 " + updatedAt)
                val summary = builder.append(")").toString()
                val labelSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                val outline = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline
                UiTextKt.Text__4IGK_g(summary, OffsetKt.`padding_qDBjuR0$default`(Modifier, 12f, 0f, 12f, 16f, 2), outline, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, composer, 48, 0, 65528)
            } else composer.skipToGroupEnd()
        }
        16 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // Each caption is added only when its field is present: memory must be above 0 and
                // is rounded to whole GiB, so 8589934592 bytes give "8 GB". The processor count is
                // shown as is. The clock must be at least 500000 kHz, so 2400000 gives "2.4 GHz"
                // and 400000 is left out. If every caption is left out, the single
                // unknown-configuration caption is used instead.
                val capabilities = state.value as DeviceCapabilities; val captions = buildList { capabilities.totalMemoryBytes?.takeIf { it > 0 }?.let { add("${Math.round(it / 1_073_741_824.0)} GB 内存") }; capabilities.processors?.let { add("$it 核") }; capabilities.maxCpuKHz?.takeIf { it >= 500_000 }?.let { add("最高 ${"%.1f".format(it / 1_000_000.0)} GHz") } }.let { if (it.isEmpty()) listOf("配置未知") else it }
                // The captions are joined with " · ", for example "本机：8 GB 内存 · 8 核 · 最高 2.4 GHz".
                val deviceSummary = "本机：" + captions.joinToString(" · ")
                val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                UiTextKt.Text__4IGK_g(deviceSummary, OffsetKt.`padding_qDBjuR0$default`(Modifier, 0f, 4f, 0f, 0f, 13), onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 48, 0, 65528)
            } else composer.skipToGroupEnd()
        }
        17 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The catalogue source is shown behind a fixed prefix in bodySmall, with 8 dp
                // padding on every side.
                UiTextKt.Text__4IGK_g("目录来源 · " + (state.value as PluginMarketState).source, OffsetKt.padding_3ABfNKs(Modifier, 8f), 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall, composer, 48, 0, 65532)
            } else composer.skipToGroupEnd()
        }
        18 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The state string is the key into directions, and getValue throws when the key is
                // absent, so the state must hold a key the map contains.
                UiTextKt.Text__4IGK_g(LetterSwipeBindings.directions.getValue(state.value as String) as String, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        19 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // True shows the exporting label and false shows the start-export label.
                UiTextKt.Text__4IGK_g(if (state.value as Boolean) "导出中..." else "开始导出", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        20 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The spinner and an 8 dp spacer appear only while deploying; each case opens its
                // own replace group key and closes it at once, so the layout can switch without
                // reusing mismatched slots.
                if ((state.value as SchemaUiState).isDeploying) { composer.startReplaceGroup(1815105264); ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(Modifier, 16f), 0L, 2f, 0L, 0, 0f, composer, 390, 58); OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier, 8f)); composer.end(false) } else { composer.startReplaceGroup(1815288815); composer.end(false) }
                // The redeploy label is drawn in both cases, after the spinner when one is shown.
                UiTextKt.Text__4IGK_g("重新部署(修复)", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        21 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // The query is read from the state each time the body runs, so typing recomposes
                // the field with the new text.
                val query = state.value as String
                val stateChanged = composer.changed(state)
                var onQueryChange = composer.rememberedValue()
                // The change handler, with selector 15, is built again only when the state holder
                // changes, so the field keeps the same callback while the user types.
                if (stateChanged || onQueryChange == Composer.Empty) {
                    onQueryChange = `SettingsSearchKt$$ExternalSyntheticLambda2`(state, 15)
                    composer.updateRememberedValue(onQueryChange)
                }
                // The field gets the current text and the remembered callback; nothing else is
                // passed to it in this branch.
                SettingsSearchKt.SettingsSearchField(query, onQueryChange as ((String) -> Unit), null, composer, 0)
            } else composer.skipToGroupEnd()
        }
        22 -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // True shows the collapse-settings label and false shows the edit-settings label.
                UiTextKt.Text__4IGK_g(if (state.value as Boolean) "收起接口配置" else "修改接口配置", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        else -> { val composer = p2 as GapComposer; val changed = p3 as Int;
            // Every classId not matched above lands here, including negative values and values
            // above 22.
            if (composer.shouldExecute(changed and 0b00001, changed and 0b10001 != 0b10000)) {
                // True shows the lights-off label and false shows the lights-on label.
                UiTextKt.Text__4IGK_g(if (state.value as Boolean) "关灯" else "开灯", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
    }
}
