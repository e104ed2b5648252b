/*
 * Builds the composable content for several clipboard and settings panels. invoke switches on
 * classId and emits one of six branches into the given composer, passing firstAction and
 * secondAction on as click handlers. Every branch follows the same skip protocol: it either
 * composes its content or calls skipToGroupEnd. Branches 1, 2 and 3 build rows, boxes and columns
 * by hand, opening each layout node with startReusableNode, configuring it through Updater and
 * closing it with end(true). Branch 4 wraps branch 5 by creating a second instance with classId 5,
 * and only branch 3 reads the scope argument, as PaddingValues.
 */
package com.melrorio.xime.ui.menubar

import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility` as CameraStateEnumUnboxingLocalUtility
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.font.FontWeight
import androidx.sqlite.SQLite

import coil.request.`CachePolicy$EnumUnboxingLocalUtility`
import coil.util._Collections

import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.`KeyboardViewKt$$ExternalSyntheticLambda115`
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.DoublePinyinSettingsScreenKt
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsWidthLimitKt

import kotlin.UnsignedKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

/**
 * Composable content lambdas for the clipboard and settings panels.
 * [classId] selects which content is emitted; both actions are passed on to it.
 */
class ClipboardBoardViewLambda76(
    val firstAction: Function0<Unit>,
    val secondAction: Function0<Unit>,
    val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Always returns Unit. composerArg must be a GapComposer and changedArg an Int, or the casts
     * below throw ClassCastException. scope is ignored by every branch except 3, where anything
     * other than PaddingValues also fails its cast.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val companion = Modifier.Companion
        val second = secondAction
        val first = firstAction
        val composer = composerArg as GapComposer
        // changed carries Compose's change bits for this call; each branch tests them to decide
        // whether recomposition can be skipped.
        val changed = changedArg as Int
        when (classId) {
            // Branches are matched on classId alone, so 0 to 4 pick a fixed layout and every other
            // value, negative ones included, falls to the last branch.
            0 -> {
                // Screenshot access notice
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The notice receives both actions unchanged and a changed value of 0, so it
                    // decides skipping for itself.
                    UnsignedKt.ClipboardScreenshotAccessNotice(first, second, composer, 0)
                } else {
                    // skipToGroupEnd moves the composer past this group's stored content so the
                    // slot table stays aligned. For example, changed = 16 gives 16 and 0x11 = 16,
                    // allowing the skip, while changed = 17 gives 17 and forces execution.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                // Update notice row with a trailing icon button
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val vertical = Alignment.Companion.CenterVertically
                    // The row starts its children at the leading edge and centres them vertically,
                    // which lines the icon button up with the text item.
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, vertical, composer, 48)
                    // The key hash, locals and materialized modifier are read before the node
                    // opens, then written into the node by the Updater calls below.
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    // inserting is true on first composition, so a new layout node is built from
                    // the constructor; on recomposition the existing node is reused instead.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, rowLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, rowHash, setKeyHash)
                    val deactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    // This runs the deactivated-node assertion against the current node before the
                    // modifier is applied.
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    // Sets the row modifier and returns a weight(1f, fill = true) element for the box
                    val weightElement = `CachePolicy$EnumUnboxingLocalUtility`.m(composer, rowModifier, setModifier,
                        1.0f, true)
                    // The box aligns content to the top-start and does not propagate minimum
                    // constraints. It receives the weighted modifier, so it takes all row width
                    // the button leaves free.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val boxHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalScope()
                    val boxModifier = ZIndexModifierKt.materializeModifier(composer, weightElement)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, boxLocals, setLocals)
                    // Handles the box's key-hash step, taking the same setter and assertion
                    // objects the row used.
                    CameraStateEnumUnboxingLocalUtility.m(boxHash, composer, setKeyHash, composer, deactivatedAssertion)
                    Updater.set_impl(composer, boxModifier, setModifier)
                    // The item's click goes to secondAction, while the trailing icon button below
                    // receives firstAction.
                    PluginEntries.SettingsItem(_Collections.getNewReleases(), "已更新到 CyIME 1.15.108",
                        "点这里看这一版改了什么", second, false, null, null, "已更新提示", composer, 12583296, 112)
                    // Closing the box node here makes the icon button the row's second child,
                    // placed after the weighted box.
                    composer.end(true)
                    // Default mask 11 sets bits 0, 1 and 3, so start, top and bottom keep their
                    // defaults and only the end padding becomes 4 dp.
                    val buttonModifier = OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 4.0f, 0.0f, 11)
                    CardKt.IconButton(first, buttonModifier, false, null, null,
                        DoublePinyinSettingsScreenKt.`lambda$1648318857`, composer, 1572912, 60)
                    // This end(true) closes the row node opened at the start of the branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                // Cell dictionary import guide
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Modifiers apply in this order: full width, vertical scroll with remembered
                    // state, navigation-bar insets, 24 dp horizontal padding (mask 2 defaults
                    // vertical), 16 dp bottom padding (mask 7 defaults start, top and end), then
                    // the test tag.
                    val modifier = TestTagKt.testTag(OffsetKt.`padding_qDBjuR0$default`(
                        OffsetKt.`padding_VpY3zN4$default`(OffsetKt.navigationBarsPadding(
                            ImageKt.`verticalScroll$default`(SizeKt.fillMaxWidth(companion, 1.0f),
                                ImageKt.rememberScrollState(composer), 14)), 24.0f, 0.0f, 2),
                        0.0f, 0.0f, 0.0f, 16.0f, 7), "cell-dictionary-import-guide")
                    // Children of the guide column are spaced 8 dp apart and aligned to the start
                    // edge.
                    val policy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(8.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Start, composer, 6)
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    // The heading style comes from the current LocalTypography, so it follows
                    // whatever theme encloses this content.
                    val titleMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
                    UiTextKt.Text__4IGK_g("\u5bfc\u5165\u8bcd\u5e93", null, 0L, 0L, FontWeight.SemiBold, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 196614, 0, 65502)
                    // The guide calls below become column children in call order, so their order
                    // in the code is the on-screen order.
                    AboutScreenKt.GuideHeading("\u600e\u4e48\u5bfc\u5165", composer, 6)
                    AboutScreenKt.GuideText("1. \u5148\u628a\u8bcd\u5e93\u6587\u4ef6\u5b58\u5230\u624b\u673a\u4e0a\uff1a\u641c\u72d7\u8bcd\u5e93\u7f51\u7ad9\u4e0b\u8f7d\u7684\u3001\u5fae\u4fe1\u6216 QQ \u6536\u5230\u7684\u6587\u4ef6\u3001\u7528\u6570\u636e\u7ebf\u4ece\u7535\u8111\u62f7\u8fc7\u6765\u7684\u90fd\u53ef\u4ee5\u3002",
                        composer, 6)
                    AboutScreenKt.GuideText("2. \u70b9\u300c\u5bfc\u5165\u6587\u4ef6\u300d\uff0c\u5728\u6587\u4ef6\u9009\u62e9\u5668\u91cc\u627e\u5230\u5b83\u3002",
                        composer, 6)
                    AboutScreenKt.GuideText("3. \u5bfc\u5165\u540e\u81ea\u52a8\u6253\u5f00\uff0c\u70b9\u5e95\u90e8\u300c\u5e94\u7528\u66f4\u6539\u300d\u751f\u6548\u3002",
                        composer, 6)
                    AboutScreenKt.GuideHeading("\u652f\u6301\u7684\u683c\u5f0f", composer, 6)
                    AboutScreenKt.GuideFormat("\u641c\u72d7\u7ec6\u80de\u8bcd\u5e93(.scel)",
                        "\u641c\u72d7\u8bcd\u5e93\u7f51\u7ad9\u4e0b\u8f7d\u7684\u6587\u4ef6\uff0c\u76f4\u63a5\u5bfc\u5165\u3002",
                        composer, 54)
                    AboutScreenKt.GuideFormat("\u6587\u672c\u8bcd\u5e93(.txt)",
                        "\u6bcf\u884c\u4e00\u4e2a\u8bcd\uff0c\u8bcd\u548c\u62fc\u97f3\u7528\u7a7a\u683c\u3001Tab \u6216\u9017\u53f7\u9694\u5f00\u3002\u5404\u8f93\u5165\u6cd5\u5bfc\u51fa\u7684\u6587\u672c\u4e00\u822c\u53ef\u4ee5\u76f4\u63a5\u5bfc\u5165\u3002",
                        composer, 54)
                    AboutScreenKt.GuideExample("\u4f60\u597d ni hao\nnihao \u4f60\u597d\n'shang'hai \u4e0a\u6d77\n\u8ba1\u7b97\u673a\tji suan ji\t100\nTeam Spirit",
                        composer, 6)
                    AboutScreenKt.GuideText("\u6ca1\u6709\u6c49\u5b57\u7684\u884c\u5f53\u4f5c\u82f1\u6587\u8bcd\uff0c# \u5f00\u5934\u7684\u884c\u8df3\u8fc7\u3002",
                        composer, 6)
                    AboutScreenKt.GuideFormat("\u7b14\u753b\u8bcd\u5e93(.txt)",
                        "\u6bcf\u884c\u300c\u8bcd \u7b14\u753b\u7f16\u7801\u300d\uff0c\u7f16\u7801\u53ea\u7528 h s p n z(\u6a2a\u7ad6\u6487\u70b9\u6298)\uff0c\u6bcf\u5b57\u9996\u7b14\u3001\u6574\u4e32\u7b14\u753b\u6216\u7528 ' \u9694\u5f00\u90fd\u884c\u3002\u8fd9\u4e9b\u8bcd\u53ea\u7ed9\u7b14\u753b\u8f93\u5165\u7684\u5206\u8bcd\u6253\u8bcd\u7528\uff0c\u62fc\u97f3\u6253\u4e0d\u51fa\u6765\u3002",
                        composer, 6)
                    // Unlike most GuideFormat calls here, this example and some GuideFormat
                    // entries pass different changed values (6 versus 54), matching how many
                    // arguments they take.
                    AboutScreenKt.GuideExample("\u9a86\u9a7c zz\n\u732b\u5a18 pzpshhsszhsh'zphnzhhzpn", composer, 6)
                    AboutScreenKt.GuideFormat("Rime \u8bcd\u5178(.dict.yaml)",
                        "\u6bcf\u884c\u300c\u8bcd\u21e5\u62fc\u97f3\u21e5\u6743\u91cd\u300d\u3002", composer, 54)
                    AboutScreenKt.GuideFormat("Gboard \u4e2a\u4eba\u8bcd\u5178(.zip)",
                        "Gboard \u5bfc\u51fa\u7684\u538b\u7f29\u5305\u76f4\u63a5\u5bfc\u5165\u3002", composer, 54)
                    AboutScreenKt.GuideFormat("\u5fae\u8f6f\u62fc\u97f3(.dctx)",
                        "\u5fae\u8f6f\u62fc\u97f3\u5bfc\u51fa\u7684\u8bcd\u5e93\u6587\u4ef6\uff0c\u58f0\u8c03\u53bb\u6389\u540e\u5bfc\u5165\u3002",
                        composer, 54)
                    AboutScreenKt.GuideText("\u641c\u72d7 .bin \u548c\u5fae\u8f6f\u62fc\u97f3 .dat \u8bfb\u4e0d\u4e86\uff0c\u8bf7\u5148\u5728\u539f\u8f93\u5165\u6cd5\u91cc\u5bfc\u51fa\u6210\u6587\u672c\u3002",
                        composer, 6)
                    AboutScreenKt.GuideFormat("JSON(.json)",
                        "CyIME \u81ea\u5df1\u7684\u683c\u5f0f\uff0c\u62fc\u97f3\u6309\u5b57\u7528\u7a7a\u683c\u9694\u5f00\uff1a",
                        composer, 54)
                    AboutScreenKt.GuideExample("{\"format\": \"cyime.dictionary.v1\", \"name\": \"\u6211\u7684\u8bcd\u5e93\",\n \"language\": \"zh\", \"scheme\": \"pinyin\",\n \"entries\": [{\"word\": \"\u4f60\u597d\", \"code\": \"ni hao\"}]}",
                        composer, 0)
                    AboutScreenKt.GuideHeading("\u9650\u5236", composer, 6)
                    AboutScreenKt.GuideText("\u6587\u672c\u548c Rime \u8bcd\u5178\u6700\u591a 200 \u4e07\u4e2a\u8bcd\uff0c\u641c\u72d7\u8bcd\u5e93\u548c JSON \u6700\u591a 25 \u4e07\u4e2a\u8bcd\u3002\u5355\u5b57\u4f1a\u8df3\u8fc7\uff1b\u5f62\u7801\u53ea\u8ba4\u7b14\u753b\uff0c\u4e94\u7b14\u7b49\u5f62\u7801\u8bcd\u5e93\u4e0d\u80fd\u4ece\u8fd9\u91cc\u5bfc\u5165\u3002",
                        composer, 6)
                    // Remember the button's click handler until either action changes
                    val actionsChanged = composer.changed(first) or composer.changed(second)
                    // rememberedValue returns Composer.Companion.Empty on first composition, which
                    // forces the handler to be created once.
                    var onButtonClick = composer.rememberedValue()
                    // actionsChanged uses the non-short-circuit or above, so both changed() calls
                    // run on every composition and each keeps its slot, even when the first
                    // already reports a change.
                    if (actionsChanged || onButtonClick === Composer.Companion.Empty) {
                        onButtonClick = `KeyboardViewKt$$ExternalSyntheticLambda115`(first, second, 1)
                        composer.updateRememberedValue(onButtonClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    CardKt.Button(onButtonClick as Function0<Unit>,
                        SizeKt.`heightIn_VpY3zN4$default`(OffsetKt.`padding_qDBjuR0$default`(
                            SizeKt.fillMaxWidth(companion, 1.0f), 0.0f, 8.0f, 0.0f, 0.0f, 13), 48.0f, 0.0f, 2),
                        false, null, null, null, null, null, DoublePinyinSettingsScreenKt.`_lambda$_891316188`,
                        composer, 805306416, 508)
                    // This closes the column node opened for the guide.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                // Clipboard settings screen content
                val values = scope as PaddingValues
                // Bits 1 to 2 of dirty describe the PaddingValues argument. When they are 0, the
                // caller gave no stability information, so composer.changed decides: 4 when the
                // value differs, 2 when it matches.
                var dirty = changed
                if ((dirty and 6) == 0) {
                    dirty = dirty or if (composer.changed(values)) 4 else 2
                }
                // The mask 0x13 checks bit 0 together with the parameter bits. For example,
                // unchanged padding gives 16 or 2 = 18, which allows skipping; changed padding
                // gives 16 or 4 = 20, and 20 and 0x13 = 16, which forces a recomposition.
                if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                    // The scaffold's padding is applied first, then 16 dp horizontal padding (mask
                    // 2 defaults vertical), and settingsVerticalScroll wraps the result.
                    val modifier = SettingsWidthLimitKt.settingsVerticalScroll(composer,
                        OffsetKt.`padding_VpY3zN4$default`(OffsetKt.padding(SizeKt.fillMaxSize(companion, 1.0f),
                            values), 16.0f, 0.0f, 2))
                    // Sections in the settings column are separated by 16 dp.
                    val policy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(16.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Start, composer, 6)
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    // Only this section receives firstAction. secondAction reaches the screen
                    // solely through the sync section's content lambda below.
                    AboutScreenKt.ClipboardPanelDisplaySettings(first, composer, 0)
                    AboutScreenKt.ClipboardPasteSettings(composer, 0)
                    AboutScreenKt.ClipboardHistoryLimitsSetting(composer, 0)
                    PluginEntries.VerificationCodeSettings(composer, 0)
                    AboutScreenKt.ClipboardSensitiveSetting(composer, 0)
                    // rememberComposableLambda keeps one composable lambda per key for this call
                    // site, so the section's content is not rebuilt as a new function object on
                    // each recomposition.
                    PluginEntries.SettingsSection("同步", null,
                        Thread_jvmKt.rememberComposableLambda(1235331037,
                            `ClickableKt$$ExternalSyntheticLambda1`(3, second), composer), composer, 390, 2)
                    AboutScreenKt.ClipboardExportSetting(composer, 0)
                    AboutScreenKt.ClipboardImportSetting(composer, 0)
                    // The trailing 8 dp spacer adds room below the last section inside the
                    // scrolled column.
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8.0f))
                    // This closes the settings column node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            4 -> {
                // Input settings section, filled by classId 5
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // A fresh classId-5 instance is created on each run, but the remembered
                    // composable lambda keyed by the integer keeps the section's content stable
                    // across recompositions.
                    PluginEntries.SettingsSection("\u8f93\u5165\u8bbe\u7f6e", null,
                        Thread_jvmKt.rememberComposableLambda(-677279810,
                            ClipboardBoardViewLambda76(first, second, 5), composer),
                        composer, 390, 2)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Chinese and English input entries
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The first item's click handler is firstAction and the second's is
                    // secondAction, the same pair that branch 4 forwarded when it built this
                    // instance.
                    PluginEntries.SettingsItem(SQLite.getTranslate(), "\u4e2d\u6587\u8f93\u5165",
                        "\u7e41\u4f53\u3001\u751f\u50fb\u5b57\u3001\u62fc\u97f3\u7ea0\u9519\u3001\u6a21\u7cca\u97f3",
                        firstAction, true, null, null, null, composer, 25008, 224)
                    PluginEntries.SettingsItem(InputRequest.getAbc(), "\u82f1\u6587\u8f93\u5165",
                        "\u81ea\u52a8\u5207\u82f1\u6587\u3001\u81ea\u52a8\u52a0\u7a7a\u683c\u3001\u90ae\u7bb1\u540e\u7f00",
                        secondAction, true, null, null, null, composer, 25008, 224)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
