/*
 * Renders one piece of string-based Compose UI, picked by classId, and is called like a composable
 * content lambda with a composer and a changed-flags value. The text given to the constructor is
 * the only captured data, and every branch reads it without changing the field. Branches 0, 1, 4,
 * 16 and 17 ignore changedArg and hand the text to a named composable elsewhere along with fixed
 * flags. All other branches cast changedArg to Int and call shouldExecute on the composer before
 * emitting anything; when it says no, they call skipToGroupEnd instead. Any classId not listed,
 * such as 29 or -1, reaches the centered label in the else branch.
 */
package com.melrorio.xime.ui.caption

import androidx.camera.core.ImageReaderProxys
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.font.FontFamily
import coil.util._Bitmaps
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.GuideText

/**
 * Composable content lambdas that capture a single string; [classId] selects which one runs.
 */
class CaptionScreenKtExternalSyntheticLambda15(
    @JvmField val text: String,
    @JvmField val classId: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * The middle argument is dropped, so (text, 5, 3) builds the same object as (text, 3).
     */
    constructor(text: String, ignored: Int, classId: Int) : this(text, classId)

    /**
     * composerArg must be a Composer, and a GapComposer in the branches that cast it so;
     * changedArg must be an Int in those same branches, or the cast throws ClassCastException.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Every Modifier used below is built from this empty companion, so padding, scroll and
        // test tags are the only modifiers applied.
        val companion = Modifier.Companion
        when (classId) {
            0, 1 -> {
                val composer = composerArg as Composer
                // The composer's incoming changed bits are not forwarded; the callee always gets
                // updateChangedFlags(1), so classIds 0 and 1 behave identically.
                CaptionScreenKt.LoadingOverlay(text, composer, Updater.updateChangedFlags(1))
            }
            2 -> {
                val changed = changedArg as Int
                // Traced for changed = 2, (2 and 3) is 2 so parametersChanged is false and flags
                // is 0; for changed = 3 the test gives true and flags is 1. The same decoding
                // repeats in every gated branch.
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                // If shouldExecute returns false, the skipToGroupEnd call in the else branch keeps
                // what this group emitted last time rather than emitting it again.
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // The two values from _Bitmaps.getSp go into Text__4IGK_g as its fourth and
                    // tenth arguments, the same slots the other branches fill with 0L defaults.
                    val fontSize = _Bitmaps.getSp(19)
                    val lineHeight = _Bitmaps.getSp(28)
                    // The scroll state is remembered through this composer, so the vertical scroll
                    // offset survives recomposition as long as this call keeps its position.
                    val modifier = ImageKt.`verticalScroll$default`(
                        companion,
                        ImageKt.rememberScrollState(composer), 14
                    )
                    UiTextKt.Text__4IGK_g(
                        text, modifier, 0L, fontSize, null, null, 0L, null, null, lineHeight, 0, false, 0, 0,
                        null, null, composer, 3072, 6, 130036
                    )
                } else {
                    // Skipping here leaves the earlier scroll state and text in place.
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // Tabs are widened to four spaces before display, so "a\tb" becomes "a    b";
                    // combined with the monospace family, columns line up.
                    val expanded = text.replace("\t", "    ")
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    // Horizontal scroll comes before the 12.0f padding in the chain, so the
                    // padding sits inside the scrolling area and long lines scroll instead of
                    // wrapping out of view.
                    UiTextKt.Text__4IGK_g(
                        expanded,
                        OffsetKt.padding_3ABfNKs(
                            ImageKt.`horizontalScroll$default`(
                                companion,
                                ImageKt.rememberScrollState(composer), false, 14
                            ), 12.0f
                        ), 0L, 0L, null,
                        FontFamily.Monospace, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0,
                        384, 61372
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val composer = composerArg as Composer
                // Unlike branches 0 and 1, this delegate receives updateChangedFlags(7).
                AboutScreenKt.GuideHeading(text, composer, Updater.updateChangedFlags(7))
            }
            7 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // The text is appended after a fixed prefix and a space, so an empty text
                    // still shows the prefix.
                    UiTextKt.Text__4IGK_g(
                        "\u626b\u7801\u8fde\u63a5 " + text, null, 0L, 0L, null, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            10 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // This branch calls TextKt.Text_Nvy7gAk rather than UiTextKt.Text__4IGK_g, and
                    // the text comes first, followed by a space and a fixed suffix.
                    TextKt.Text_Nvy7gAk(
                        text + " \u6ed1\u884c", null, 0L, 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            12 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    // The "bottom-diagnostic" tag lets UI tests find this text node by that exact
                    // string.
                    val modifier = TestTagKt.testTag(companion, "bottom-diagnostic")
                    UiTextKt.Text__4IGK_g(
                        text, modifier, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, bodySmall, composer, 48, 0, 65532
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            15 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    val labelSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                    val onSecondaryContainer =
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSecondaryContainer
                    // The values 10.0f and 4.0f go to padding_VpY3zN4; the color and labelSmall
                    // style are read from the composition locals just before.
                    val modifier = OffsetKt.padding_VpY3zN4(companion, 10.0f, 4.0f)
                    UiTextKt.Text__4IGK_g(
                        text, modifier, onSecondaryContainer, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, labelSmall, composer, 48, 0, 65528
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            16 -> {
                val composer = composerArg as Composer
                // Fixed flags updateChangedFlags(1) are passed, as in branches 0 and 1.
                GuideText.MarketTag(text, composer, Updater.updateChangedFlags(1))
            }
            17 -> {
                val composer = composerArg as Composer
                // Fixed flags updateChangedFlags(7) are passed, as in branch 4.
                GuideText.ModelSectionNote(text, composer, Updater.updateChangedFlags(7))
            }
            // These seventeen ids share one plain rendering: the text with all style arguments
            // left at their defaults.
            5, 6, 8, 9, 11, 13, 14, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    UiTextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            28 -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // Row: warning icon, spacer, then the label
                    val vertical = Alignment.Companion.CenterVertically
                    // The row measure policy is built before the node is opened because it is
                    // stored into the node by the first setter below.
                    val policy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, vertical, composer, 48)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // When the composer is inserting, a new layout node is created from the
                    // constructor; otherwise the existing node is reused, so recomposition updates
                    // the same node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The policy, locals, key hash and modifier are written before any children
                    // are emitted, so the children attach to a node that is already configured.
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // The icon is tinted with the theme's error color and sized 24.0f, and the
                    // null argument leaves it without a content description.
                    val warning = ImageReaderProxys.getWarning()
                    val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                    IconKt.Icon_ww6aTOc_2(
                        warning, null, SizeKt.size_3ABfNKs(companion, 24.0f), error, composer,
                        432, 0
                    )
                    // The 8.0f spacer separates the icon from the text.
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f))
                    // The text is followed by a space and a fixed suffix, so "x" gives "x " plus
                    // that suffix.
                    UiTextKt.Text__4IGK_g(
                        text + " \u9519\u8bef\u65e5\u5fd7", null, 0L, 0L, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    )
                    // This closes the node opened by startReusableNode; without it the composer's
                    // node nesting would be unbalanced for everything that follows.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val changed = changedArg as Int
                val parametersChanged = (changed and 3) != 2
                val flags = changed and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(flags, parametersChanged)) {
                    // Centered single-line label
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.Center, false)
                    // This node is set up the same way as the row in branch 28, but it uses a box
                    // measure policy centered on both axes.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // Style and color come from the current theme, so the label follows theme
                    // changes on recomposition.
                    val labelMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                    val onSurfaceVariant =
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                    UiTextKt.Text__4IGK_g(
                        text, null, onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false,
                        1, 0, null, labelMedium, composer, 0, 3072, 57338
                    )
                    // This closes the box node so that later emissions are not nested inside it.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every path returns Unit, as required by the Function2 return type Any?.
        return Unit
    }
}
