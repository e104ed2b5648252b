/*
 * Draws the detail sections of one market scheme as composable bodies, with classId choosing the
 * section: description text, a tag row, a labelled dependency row, a tinted surface, or a column
 * of optional metadata rows. Branches 1 and 2 build FlowRows whose content is a new instance of
 * this class with classId 6 or 5, so the tags and dependencies are drawn by the else branch and
 * branch 5. Branches 2 and 4 emit their own column layout node, opened with startReusableNode and
 * closed with end(true). Each branch skips to its group end when shouldExecute returns false.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.text.font.FontWeight
import com.melrorio.xime.settings.MarketScheme
import com.melrorio.xime.speech.LocalSpeechSessionExternalSyntheticLambda5
import com.melrorio.xime.ui.i18n.UiTextKt

/** Composable bodies for the details of a market scheme; [classId] selects which one runs. */
class MarketHubScreenKtExternalSyntheticLambda71(private val scheme: MarketScheme, private val classId: Int) :
    Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // The plain Modifier companion is read once and used only as the column modifier in
        // branches 2 and 4.
        val companion = `Modifier$Companion`.`$$INSTANCE`
        val flags = changed as Int
        val gapComposer = composer as GapComposer
        when (classId) {
            0 -> {
                // Every branch uses the same skip test: flags 16 make the first argument false so
                // the composer may skip, while flags 0 or 17 make it true.
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val description = scheme.description
                    val bodyMedium = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                    UiTextKt.Text__4IGK_g(description, null,
                            (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, gapComposer, 0, 0,
                            65530)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // The row spaces its items 6 apart. Its content is a remembered composable
                    // lambda with a fixed key, wrapping classId 6, which falls to the else branch
                    // and emits one MarketTag for each scheme tag.
                    OffsetKt.FlowRow(null,
                            `Arrangement$SpacedAligned`(6.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                            null, null, 0, 0,
                            Thread_jvmKt.rememberComposableLambda(-1882716085,
                                    MarketHubScreenKtExternalSyntheticLambda71(scheme, 6), gapComposer), gapComposer,
                            1572912, 61)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            2 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // The column measure policy stacks its children 6 apart, aligned to Start.
                    val policy = ColumnKt.columnMeasurePolicy(`Arrangement$SpacedAligned`(6.0f,
                            true, `Arrangement$$ExternalSyntheticLambda1`(2)), `Alignment$Companion`.Start,
                            gapComposer, 6)
                    // The key hash, the composition locals and the modifier are read before the
                    // node is started, because the Updater calls below write them into that node.
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val map = gapComposer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    gapComposer.startReusableNode()
                    // A new node is created only while inserting. On later recompositions the
                    // existing node is reused, and the Updater calls then write only values that
                    // changed.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, map, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, modifier, `ComposeUiNode$Companion`.SetModifier)
                    val titleSmall = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).titleSmall
                    // A fixed heading label in semibold titleSmall sits above the dependency row.
                    UiTextKt.Text__4IGK_g("\u4f9d\u8d56", null, 0L, 0L, FontWeight.SemiBold, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, titleSmall, gapComposer, 196614, 0, 65502)
                    // The dependency row wraps classId 5, so it lists scheme.dependencies. An
                    // empty list leaves the heading with an empty row under it.
                    OffsetKt.FlowRow(null,
                            `Arrangement$SpacedAligned`(6.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                            null, null, 0, 0,
                            Thread_jvmKt.rememberComposableLambda(751130676,
                                    MarketHubScreenKtExternalSyntheticLambda71(scheme, 5), gapComposer), gapComposer,
                            1572912, 61)
                    // end(true) closes the node opened by startReusableNode; without it the node
                    // group would stay open.
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            3 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // The surface has a corner radius of 8 and is filled with errorContainer at
                    // half alpha. Its content is the lambda created from 18 and this scheme.
                    SurfaceKt.Surface_T9BRK9s(null, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8.0f),
                            Color.`copy_wmQWz5c$default`(
                                    (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).errorContainer,
                                    0.5f), 0L, 0.0f, 0.0f, null,
                            Thread_jvmKt.rememberComposableLambda(-1547039597,
                                    LocalSpeechSessionExternalSyntheticLambda5(18, scheme), gapComposer), gapComposer,
                            12582912, 121)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            4 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // This is the same node setup as in branch 2, but the children are spaced 4
                    // apart.
                    val policy = ColumnKt.columnMeasurePolicy(`Arrangement$SpacedAligned`(4.0f,
                            true, `Arrangement$$ExternalSyntheticLambda1`(2)), `Alignment$Companion`.Start,
                            gapComposer, 6)
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val map = gapComposer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, map, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, modifier, `ComposeUiNode$Companion`.SetModifier)
                    // Each field is tested with length > 0, so an empty string hides its row. For
                    // example, a scheme with only a license set gives a single row.
                    val appVersion = scheme.appVersion
                    val homepage = scheme.homepage
                    val license = scheme.license
                    // Only non-empty metadata fields get a row
                    if (appVersion.length > 0) {
                        // The present and absent cases open replace groups with different keys.
                        // When a field switches between empty and non-empty, its group is replaced
                        // instead of being matched as the same slot content.
                        gapComposer.startReplaceGroup(-1088738822)
                        GuideText.DetailMetaRow("APP \u7248\u672c\u8981\u6c42", scheme.appVersion, gapComposer, 6)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(-1088658098)
                        gapComposer.end(false)
                    }
                    if (license.length > 0) {
                        gapComposer.startReplaceGroup(-1088606142)
                        GuideText.DetailMetaRow("\u8bb8\u53ef\u8bc1", license, gapComposer, 6)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(-1088533106)
                        gapComposer.end(false)
                    }
                    if (homepage.length > 0) {
                        gapComposer.startReplaceGroup(-1088480158)
                        GuideText.DetailMetaRow("\u4e3b\u9875", homepage, gapComposer, 6)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(-1088407122)
                        gapComposer.end(false)
                    }
                    // The three replace groups are already closed here, so this end(true) closes
                    // the column node.
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            5 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // This emits one tag for each dependency, in list order; an empty list emits
                    // nothing.
                    for (dependency in scheme.dependencies) {
                        GuideText.MarketTag(dependency, gapComposer, 0)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // This works like branch 5 but over scheme.tags, and it is the body that the
                    // branch 1 row composes.
                    for (tag in scheme.tags) {
                        GuideText.MarketTag(tag, gapComposer, 0)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
