/*
 * Picks one of several composable bodies by classId, all sharing the same two callbacks, and
 * returns Unit. Each call gets a composer and a changed-flags value. The body then either draws
 * its UI here or hands both callbacks to a screen-level composable. Cases 0 and 2 work as a pair:
 * case 0 draws a rounded surface whose content is a new instance with classId 2, so the exit
 * confirmation is laid out inside that surface. The bodies drawn here follow the same node steps:
 * check whether the group may be skipped, start a reusable node, create or reuse it, write its
 * policy, locals, key hash and modifier, emit children and close it.
 */
package com.melrorio.xime.ui.caption

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt

import coil.util._Bitmaps

import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.ComposableSingletonsSettingsSearchKt
import com.melrorio.xime.ui.settings.DoublePinyinSettingsScreenKt
import com.melrorio.xime.ui.settings.GlidePracticeKtExternalSyntheticLambda28
import com.melrorio.xime.ui.settings.KeyboardSettingsScaffoldKt
import com.melrorio.xime.ui.settings.PerformanceSettingsScreenKt
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.PluginMarketTabKtExternalSyntheticLambda10

import kotlin.UnsignedKt

// Several composable lambdas sharing one class; classId selects the body.
public class CaptionScreenKtExternalSyntheticLambda109(
    val primaryAction: Function0<Unit>,
    val secondaryAction: Function0<Unit>,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {

    // The third argument is not used; only the last one selects the body.
    constructor(
        primaryAction: Function0<Unit>,
        secondaryAction: Function0<Unit>,
        marker: Int,
        classId: Int,
    ) : this(primaryAction, secondaryAction, classId)

    /**
     * p1 is always cast to a composer. Only the bodies drawn here read p2 as the changed flags;
     * the forwarding bodies pass fixed flags through updateChangedFlags instead.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                // The body may be skipped only when the low two bits of changed equal 2. For
                // changed = 2, (2 and 3) != 2 is false, so the composer may skip. For changed = 0
                // or 1 the check is true and the body runs.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The surface has a corner radius of 28 and a dialog colour from CaptionFloat,
                    // and its content colour is the theme's onSurface read from LocalColorScheme.
                    // Its content lambda is remembered under a fixed key, so recomposition keeps
                    // the same classId 2 instance.
                    SurfaceKt.Surface_T9BRK9s(
                        null,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28.0f),
                        CaptionFloat.captionDialogColor(composer),
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface,
                        0.0f,
                        0.0f,
                        null,
                        Thread_jvmKt.rememberComposableLambda(
                            -1089473561,
                            CaptionScreenKtExternalSyntheticLambda109(primaryAction, secondaryAction, 2),
                            composer,
                        ),
                        composer,
                        12582912,
                        113,
                    )
                } else {
                    // When skipped, the earlier output of this group stays as it was.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // p2 is ignored here, and the flags passed on are fixed.
                BigChoiceDialog(primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(25015))
            }
            2 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The column is padded by 24 on every side, and its children are spaced 16
                    // apart and aligned to the start.
                    val columnModifier = OffsetKt.padding_3ABfNKs(Modifier, 24.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(16.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Start,
                        composer,
                        6,
                    )
                    // The key hash, locals and materialized modifier are taken before the node
                    // starts, so the Updater calls below can write them into it.
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = ZIndexModifierKt.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Constructor
                    // On first composition (inserting) a new layout node is created; on
                    // recomposition the node already at this position is reused.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    // The measure policy, locals, key hash and modifier are written into the node
                    // in this order before any child is emitted.
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, columnKeyHash, setKeyHash)
                    val assertDeactivated = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, assertDeactivated)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, materializedColumn, setModifier)
                    // A 28 sp heading asks whether to really exit the captions. It is the column's
                    // first child, above the button row.
                    UiTextKt.Text__4IGK_g(
                        "真的退出字幕吗？", null, 0L, _Bitmaps.getSp(28), null, null, 0L, null, null, 0L, 0, false,
                        0, 0, null, null, composer, 3072, 0, 131062,
                    )
                    // The nested row also has 16 spacing and reuses the node constructor and
                    // setter references taken for the column.
                    val rowPolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(16.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Top,
                        composer,
                        6,
                    )
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val materializedRow = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setLocals)
                    `CameraState$Type$EnumUnboxingLocalUtility`.m(rowKeyHash, composer, setKeyHash, composer, assertDeactivated)
                    Updater.set_impl(composer, materializedRow, setModifier)
                    // Both buttons get weight 1.0, which passes the positive-weight check, so they
                    // split the row width equally.
                    val weight = 1.0f
                    if (!(1.0f > 0.0)) {
                        InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                    }
                    // The exit button calls primaryAction and gets false as its third argument,
                    // unlike the continue button.
                    BigButton(
                        "退出",
                        LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true),
                        false,
                        primaryAction,
                        composer,
                        0,
                        12,
                    )
                    if (!(1.0f > 0.0)) {
                        InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                    }
                    // The keep-listening button calls secondaryAction and gets true as its third
                    // argument.
                    BigButton(
                        "继续听",
                        LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else weight, true),
                        true,
                        secondaryAction,
                        composer,
                        384,
                        8,
                    )
                    // The two ends close the row node first and then the column node, matching the
                    // two startReusableNode calls. With one end missing, the column would stay
                    // open for whatever is emitted next.
                    composer.end(true)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                // Both callbacks go to BottomButtons in the same order.
                BottomButtons(primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(55))
            }
            4 -> {
                // This case and the two after it hand the two callbacks, unchanged and in order,
                // to screens in other packages.
                UnsignedKt.ClipboardScreenshotAccessNotice(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(1),
                )
            }
            5 -> {
                AboutScreenKt.ReleaseNotesHomeNotice(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(1),
                )
            }
            6 -> {
                AboutScreenKt.ClipboardSyncSettingsContent(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(1),
                )
            }
            7 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The top app bar has a fixed title. Its navigation icon lambda wraps
                    // primaryAction and its actions lambda wraps secondaryAction, each remembered
                    // under its own fixed key.
                    val title = DoublePinyinSettingsScreenKt.topAppBarTitle
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(
                        81272339, GlidePracticeKtExternalSyntheticLambda28(2, primaryAction), composer,
                    )
                    val actions = Thread_jvmKt.rememberComposableLambda(
                        1138950588, `ClickableKt$$ExternalSyntheticLambda1`(4, secondaryAction), composer,
                    )
                    val colorScheme = ColorSchemeKt.LocalColorScheme
                    // Only surface, as the container colour, and onSurface are taken from the
                    // theme here; the other colour slots get 0L.
                    AppBarKt.TopAppBar_GHTll3U(
                        title, null, navigationIcon, actions, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc(
                            (composer.consume(colorScheme) as ColorScheme).surface, 0L, 0L,
                            (composer.consume(colorScheme) as ColorScheme).onSurface, 0L, composer, 54,
                        ),
                        composer, 3462, 178,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                KeyboardSettingsScaffoldKt.TypingTrialOverlay(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(7),
                )
            }
            9 -> {
                PerformanceSettingsScreenKt.PerformanceSettingsContent(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(1),
                )
            }
            10 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // This bar is laid out like the one for classId 7, but with the
                    // settings-search title and different icon and action lambdas.
                    val title = ComposableSingletonsSettingsSearchKt.topAppBarTitle
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(
                        -367343389, PluginMarketTabKtExternalSyntheticLambda10(10, primaryAction), composer,
                    )
                    val actions = Thread_jvmKt.rememberComposableLambda(
                        1129283980, `ClickableKt$$ExternalSyntheticLambda1`(11, secondaryAction), composer,
                    )
                    val colorScheme = ColorSchemeKt.LocalColorScheme
                    AppBarKt.TopAppBar_GHTll3U(
                        title, null, navigationIcon, actions, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc(
                            (composer.consume(colorScheme) as ColorScheme).surface, 0L, 0L,
                            (composer.consume(colorScheme) as ColorScheme).onSurface, 0L, composer, 54,
                        ),
                        composer, 3462, 178,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            11 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // One row with start arrangement and top alignment holds two text buttons.
                    // Only one node is started, so a single end closes it.
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.Top, composer, 0)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val materializedRow = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializedRow, ComposeUiNode.SetModifier)
                    // The test tags let UI tests find the discard and keep buttons. Discard calls
                    // primaryAction.
                    val discardModifier = TestTagKt.testTag(Modifier, "symbol-unsaved-discard")
                    val discardLabel = ComposableSingletonsSettingsSearchKt.discardButtonLabel
                    CardKt.TextButton(
                        primaryAction, discardModifier, false, null, null, null, discardLabel, composer, 805306416, 508,
                    )
                    val keepModifier = TestTagKt.testTag(Modifier, "symbol-unsaved-keep")
                    val keepLabel = ComposableSingletonsSettingsSearchKt.keepButtonLabel
                    // Keep calls secondaryAction, with the same flags as the discard button.
                    CardKt.TextButton(
                        secondaryAction, keepModifier, false, null, null, null, keepLabel, composer, 805306416, 508,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Every classId outside 0 to 11 ends up here, negative values included.
                PluginEntries.ThemeSettingsContent(
                    primaryAction, secondaryAction, p1 as Composer, Updater.updateChangedFlags(1),
                )
            }
        }
        // Every branch ends here, so callers use this only for what it draws or calls.
        return Unit
    }
}
