/*
 * Draws two kinds of setup-guide content, chosen by classId: a list of SetupItem rows, or a short
 * description of one keyboard color scheme. For each row, branch 0 builds a row node by hand: a
 * weighted column with title, reason and an optional setting name, then a spacer, then a label
 * saying where the item comes from and its size. A divider goes before every row except the first.
 * The other branch looks up the scheme whose id equals text in list, falls back to
 * KeyboardThemes.getThemeById, and shows its name with a note on how its colors are picked. Both
 * branches skip their work when the composer says nothing changed.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.style.TextAlign
import com.melrorio.xime.model.SetupGuidePlanner
import com.melrorio.xime.model.SetupItem
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardThemes

/**
 * In branch 0, list holds SetupItem values and text is put into the label for source 1. In every
 * other branch, list holds KeyboardColorScheme values and text is the theme id being searched for.
 */
class SetupGuideScreenKtExternalSyntheticLambda76(
    @JvmField val list: ArrayList<*>,
    @JvmField val text: String,
    @JvmField val classId: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * receiver is not read, and changed must be an Int of change flags. Each branch returns Unit
     * after it either emits content or skips to the end of its group.
     */
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val changedFlags = changed as Int
                // shouldRun is false only when bit 4 is set and bit 0 is clear. For example,
                // changed=16 gives false and changed=17 gives true. shouldExecute also weighs bit
                // 0 before the rows are emitted.
                val shouldRun = (changedFlags and 0x11) != 16
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changedFlags and 1, shouldRun)) {
                    // index counts the rows already emitted, so three items produce two dividers.
                    var index = 0
                    for (element in list) {
                        val item = element as SetupItem
                        if (index > 0) {
                            // A replace group opens on both branches, and the end(false) below
                            // closes it, so the group structure matches whether or not a divider
                            // is drawn.
                            gapComposer.startReplaceGroup(-1421814384)
                            PluginEntries.GuideDivider(gapComposer, 0)
                        } else {
                            gapComposer.startReplaceGroup(-1126559488)
                        }
                        gapComposer.end(false)
                        val companion = Modifier
                        val fillModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                        val source = item.source
                        val modelName = item.modelName
                        // The test tag carries the item id so each row can be found on its own,
                        // and the padding is 20 on every side.
                        val rowModifier = OffsetKt.padding_3ABfNKs(
                            TestTagKt.testTag(fillModifier, "setup-keep:" + item.id), 20.0f
                        )

                        // Row node: texts column on the left, source label on the right
                        val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, gapComposer, 48)
                        // The key hash, composition locals and materialized modifier are read
                        // before the node starts. The Updater calls below then apply them to the
                        // node.
                        val rowKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                        val rowLocals = gapComposer.currentCompositionLocalScope()
                        val rowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, rowModifier)
                        val constructor = ComposeUiNode.Constructor
                        gapComposer.startReusableNode()
                        // A new layout node is created while inserting, as on first composition.
                        // Otherwise the node already in the slot table is reused.
                        if (gapComposer.inserting) {
                            gapComposer.createNode(constructor)
                        } else {
                            gapComposer.useNode()
                        }
                        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                        Updater.set_impl(gapComposer, rowPolicy, setMeasurePolicy)
                        val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                        Updater.set_impl(gapComposer, rowLocals, setLocals)
                        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                        Updater.set_impl(gapComposer, rowKeyHash, setKeyHash)
                        val applyOnDeactivated = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                        // This runs ApplyOnDeactivatedNodeAssertion on the node before its
                        // modifier is set.
                        Updater.reconcile_impl(gapComposer, applyOnDeactivated)
                        val setModifier = ComposeUiNode.SetModifier
                        Updater.set_impl(gapComposer, rowMaterialized, setModifier)
                        // A weight of 1 with fill set makes the column take all the width left
                        // after the spacer and the source label.
                        val weightModifier = LayoutWeightElement(1.0f, true)

                        // Weighted column node holding title, reason and setting name
                        val columnPolicy = ColumnKt.columnMeasurePolicy(
                            Arrangement.SpacedAligned(4.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                            Alignment.Start, gapComposer, 6
                        )
                        val columnKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                        val columnLocals = gapComposer.currentCompositionLocalScope()
                        val columnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, weightModifier)
                        gapComposer.startReusableNode()
                        if (gapComposer.inserting) {
                            gapComposer.createNode(constructor)
                        } else {
                            gapComposer.useNode()
                        }
                        Updater.set_impl(gapComposer, columnPolicy, setMeasurePolicy)
                        Updater.set_impl(gapComposer, columnLocals, setLocals)
                        Updater.set_impl(gapComposer, columnKeyHash, setKeyHash)
                        Updater.reconcile_impl(gapComposer, applyOnDeactivated)
                        Updater.set_impl(gapComposer, columnMaterialized, setModifier)
                        // The title uses GuideText.optionTitle, and the reason below it uses
                        // GuideText.body in onSurfaceVariant.
                        UiTextKt.Text__4IGK_g(
                            item.title, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, GuideText.optionTitle(gapComposer), gapComposer, 0, 0, 65534
                        )
                        val reason = item.reason
                        val bodyStyle = GuideText.body(gapComposer)
                        val localColorScheme = ColorSchemeKt.LocalColorScheme
                        UiTextKt.Text__4IGK_g(
                            reason, null,
                            (gapComposer.consume(localColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, bodyStyle, gapComposer, 0, 0, 65530
                        )
                        // The setting-name line appears only for a non-empty modelName. Both
                        // branches still open and close a group with its own key.
                        if (modelName.length > 0) {
                            gapComposer.startReplaceGroup(913209570)
                            // The label reads roughly "called 「modelName」 in settings".
                            val settingName = "设置里叫「" + modelName + "」"
                            val noteStyle = GuideText.note(gapComposer)
                            // The note color is onSurfaceVariant at 0.8 alpha, so this line is
                            // dimmer than the reason above it.
                            UiTextKt.Text__4IGK_g(
                                settingName, null,
                                Color.`copy_wmQWz5c$default`(
                                    (gapComposer.consume(localColorScheme) as ColorScheme).onSurfaceVariant, 0.8f
                                ),
                                0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, noteStyle,
                                gapComposer, 0, 0, 65530
                            )
                            gapComposer.end(false)
                        } else {
                            gapComposer.startReplaceGroup(913355642)
                            gapComposer.end(false)
                        }
                        // This closes the column node. The end(true) further down closes the row
                        // node.
                        gapComposer.end(true)
                        // A fixed 12 gap separates the text column from the source label.
                        SpacerKt.Spacer(SizeKt.width_3ABfNKs(companion, 12.0f), gapComposer, 6)

                        // The size text comes from SetupGuidePlanner.mbText and is put on the
                        // second line of every label.
                        val sizeText = SetupGuidePlanner.mbText(item.bytes)
                        // source holds the enum ordinal plus one
                        val sourceLabel = when (source) {
                            // Each label has two lines. With source 2, for example, the label is
                            // "从安装包取出" (taken from the install package), a newline, then the size
                            // text.
                            1 -> "已在" + text + "上\n" + sizeText
                            2 -> "从安装包取出\n" + sizeText
                            3 -> "要下载\n" + sizeText
                            else -> throw NoWhenBranchMatchedException()
                        }
                        val noteStyle = GuideText.note(gapComposer)
                        // Items to be downloaded (source 3) use the primary color so they stand
                        // out. Every other source uses onSurfaceVariant, each in its own replace
                        // group.
                        val labelColor = if (source == 3) {
                            gapComposer.startReplaceGroup(-324611003)
                            val color = (gapComposer.consume(localColorScheme) as ColorScheme).primary
                            gapComposer.end(false)
                            color
                        } else {
                            gapComposer.startReplaceGroup(-324608978)
                            val color = (gapComposer.consume(localColorScheme) as ColorScheme).onSurfaceVariant
                            gapComposer.end(false)
                            color
                        }
                        UiTextKt.Text__4IGK_g(
                            sourceLabel, null, labelColor, 0L, null, null, 0L, null, TextAlign(6), 0L, 0,
                            false, 0, 0, null, noteStyle, gapComposer, 0, 0, 65018
                        )
                        gapComposer.end(true)
                        // The counter only grows after a full row is emitted, so the divider check
                        // above sees the rows drawn so far.
                        index++
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val changedFlags = changed as Int
                val shouldRun = (changedFlags and 0x11) != 16
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changedFlags and 1, shouldRun)) {
                    // This is a linear search that stops at the first scheme whose id equals text.
                    var found: Any? = null
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if ((next as KeyboardColorScheme).id == text) {
                            found = next
                            break
                        }
                    }
                    // If nothing matched, including when list is empty, the theme is resolved by
                    // id through KeyboardThemes.
                    val keyboardColorScheme = (found as KeyboardColorScheme?) ?: KeyboardThemes.getThemeById(text)
                    val isDynamic = keyboardColorScheme.isDynamic
                    // The text is the scheme name followed by one of two sentences. Dynamic
                    // schemes say colors follow the system wallpaper, and the others say colors
                    // are the same on every device. Both end with "tap to preview".
                    val description = keyboardColorScheme.name +
                        (if (isDynamic) "跟随系统壁纸取色。点击可预览。" else "在各设备上颜色相同。点击可预览。")
                    val bodySmall = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    val onSurfaceVariant = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                    // Only bottom padding of 6 is given. The other sides keep their defaults, and
                    // the text uses bodySmall in onSurfaceVariant.
                    UiTextKt.Text__4IGK_g(
                        description,
                        OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 0.0f, 0.0f, 6.0f, 7),
                        onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        bodySmall, gapComposer, 48, 0, 65528
                    )
                    return unit
                }
                // When nothing needs recomposing, the group is skipped and no text is emitted.
                gapComposer.skipToGroupEnd()
                return unit
            }
        }
    }
}
