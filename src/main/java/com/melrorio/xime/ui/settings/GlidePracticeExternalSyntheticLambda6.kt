/*
 * Bundles many small Compose callbacks for the settings screens into one Function2, whose behavior
 * is picked by the integer `$r8$classId`. A constructor stores that id and up to three captured
 * values in `f$0`, `f$1` and `f$2`. invoke reads them back, casts each one to the type its branch
 * expects and runs that branch. Most branches take p1 as a Composer and either call a named
 * composable with fixed change flags or build rows, columns, buttons and text directly on a
 * GapComposer. Branch 3 instead takes a PointerInputChange and a Float drag amount. Every branch
 * returns Unit, and the slot a constructor fills must match the cast its branch applies.
 */
package com.melrorio.xime.ui.settings

import ai.onnxruntime.`MapInfo$$ExternalSyntheticOutline0`

import android.net.Uri

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.font.FontWeight

import com.melrorio.xime.model.`ModelImporter$$ExternalSyntheticLambda2`
import com.melrorio.xime.model.ModelVersion
import com.melrorio.xime.model.SetupAnswers
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuide
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts
import com.melrorio.xime.model.SetupPlan
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SchemaLanguageChoice
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.settings.StorageStats
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.menubar.`DragOrderStateKt$$ExternalSyntheticLambda2`
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.viewmodel.LogViewerViewModel
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel
import com.melrorio.xime.viewmodel.StorageSpaceViewModel

import java.io.File
import java.util.Collections

import kotlin.collections.CollectionsKt
import kotlin.collections.MapsKt__MapsKt
import kotlin.jvm.internal.Ref

import okhttp3.internal.connection.`ConnectPlan$$ExternalSyntheticLambda0`

/**
 * Shared body of several composable and pointer lambdas; `$r8$classId` selects which one runs.
 */
class `GlidePracticeKt$$ExternalSyntheticLambda6` : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch of invoke. The values 0 through 25 each have their own case, and any
     * other value falls through to the MiniStat branch. It is set once at construction, so one
     * instance always runs the same branch.
     */
    @JvmField
    val `$r8$classId`: Int

    /**
     * The three captured values are typed Any? so that one class can hold the captures of every
     * branch. Each branch decides which type each slot holds, so the same slot is a Function0 in
     * one branch and a String or Modifier in another.
     */
    @JvmField
    val `f$1`: Any?

    @JvmField
    val `f$0`: Any?

    @JvmField
    val `f$2`: Any?

    constructor(list: ArrayList<*>?, function: Function2<*, *, *>?, targets: ArrayList<*>?) {
        // Fixes the id at 6 and stores targets in `f$1` and the two-argument function in `f$2`,
        // which are the slots branch 6 casts to targets and onToggle.
        `$r8$classId` = 6
        `f$0` = list
        `f$2` = function
        `f$1` = targets
    }

    /**
     * Stores the captures in slot order, so the caller must pass them in the order the chosen
     * branch reads them; for example, branch 15 expects SetupFacts, then SetupPlan, then a Set.
     */
    constructor(capture0: Any?, capture1: Any?, capture2: Any?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = capture0
        `f$1` = capture1
        `f$2` = capture2
    }

    /**
     * Fills the slots in the same order as the constructor above, with classId taken last, after
     * the additional Int argument.
     */
    constructor(capture0: Any?, capture1: Any?, capture2: Any?, unusedFlag: Int, classId: Int) {
        `$r8$classId` = classId
        `f$0` = capture0
        `f$1` = capture1
        `f$2` = capture2
    }

    /**
     * Places the Function0 in `f$0` even though it is passed third. This matches branches such as
     * 5 and 23, which cast their action from `f$0` and their other captures from `f$1` and `f$2`.
     */
    constructor(capture1: Any?, capture2: Any?, function: Function0<*>?, unusedFlag: Int, classId: Int) {
        `$r8$classId` = classId
        `f$1` = capture1
        `f$2` = capture2
        `f$0` = function
    }

    /**
     * Puts the Function0 in `f$0` and the general Function in `f$2`. The branch named by classId
     * then casts `f$2` to the Function1 or Function0 it needs, and a mismatch throws
     * ClassCastException when invoke runs.
     */
    constructor(capture1: Any?, function: Function0<*>?, callback: Function<*>?, unusedFlag: Int, classId: Int) {
        `$r8$classId` = classId
        `f$1` = capture1
        `f$0` = function
        `f$2` = callback
    }

    /**
     * Takes classId first and, like the other Function0 forms, routes the function to `f$0` and
     * the two plain captures to `f$1` and `f$2`.
     */
    constructor(classId: Int, capture1: Any?, capture2: Any?, function: Function0<*>?) {
        `$r8$classId` = classId
        `f$1` = capture1
        `f$0` = function
        `f$2` = capture2
    }

    /**
     * Dispatches on the stored id and returns Unit. The casts run on every call, so a mismatch
     * between the id and the captured types shows up only when the lambda is invoked, not when it
     * is constructed. In the Composer branches p2 carries change flags. The branches that forward
     * to a named composable do not read p2 and instead pass a fixed value through
     * Updater.updateChangedFlags.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val classId = `$r8$classId`
        val companion = Modifier.Companion
        // Composer.Empty is what rememberedValue returns for a slot that holds nothing yet. The
        // branches compare against it by identity (===) to decide whether a callback must be built
        // and stored.
        val empty = Composer.Companion.Empty
        val unit = Unit
        val capture2 = `f$2`
        val capture1 = `f$1`
        val capture0 = `f$0`
        when (classId) {
            // Forwards the three captures to GlideContributeScreen with the composer from p1.
            // Because p2 is not read, the call always uses the flags derived from 1.
            0 -> {
                val action = capture0 as Function0<*>
                val content = capture1 as Function3<*, *, *, *>
                val callback = capture2 as Function2<*, *, *>
                val composer = p1 as Composer
                GlidePracticeKt.GlideContributeScreen(action, content, callback, composer,
                        Updater.updateChangedFlags(1))
                return unit
            }
            // Has the same forwarding shape as branch 0, here with a list, a key list and a string
            // passed to LanguageKeySwitchSettings.
            1 -> {
                val list = capture0 as ArrayList<*>
                val keys = capture1 as List<*>
                val text = capture2 as String
                val composer = p1 as Composer
                GuideText.LanguageKeySwitchSettings(list, keys, text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            2 -> {
                val category = capture1 as LayoutInputCategory
                val action = capture0 as Function0<*>
                val callback = capture2 as Function1<*, *>
                val composer = p1 as Composer
                GuideText.LayoutInputSettingsContent(category, action, callback, composer,
                        Updater.updateChangedFlags(1))
                return unit
            }
            // A pointer drag handler rather than a composable: p1 is the pointer change and p2 is
            // the drag amount as a Float. The captured FloatRef and MutableState outlive each
            // call, so successive drags build on one another.
            3 -> {
                val accumulated = capture0 as Ref.FloatRef
                val widthState = capture1 as MutableIntState
                val offsetState = capture2 as MutableState<Float>
                val change = p1 as PointerInputChange
                val dragAmount = p2 as Float
                val intState = widthState as ParcelableSnapshotMutableIntState
                // A width of zero or less, such as before the width has been set, leaves both the
                // accumulator and the offset untouched and does not consume the change.
                if (intState.intValue > 0) {
                    // Accumulates the drag relative to the width, clamped to [-1, 1];
                    // values near zero snap to 0 and the stored value is negated.
                    val element = accumulated.element
                    // Example: with width 400, a drag of 50 and a previous value of 0.2, the
                    // result is 50*2/400 + 0.2 = 0.45, stored as is. A drag of 300 from the same
                    // start gives 1.7, which is clamped to 1.0.
                    val coerced = MapsKt__MapsKt.coerceIn(dragAmount * 2.0f / intState.intValue + element,
                            -1.0f, 1.0f)
                    accumulated.element = coerced
                    // The accumulator keeps the unsnapped value, so small drags add up. At width
                    // 400, each 8 px drag adds 0.04: the first shows 0, and the second reaches
                    // 0.08 and shows -0.08.
                    offsetState.value = if (Math.abs(coerced) < 0.05f) 0.0f
                            else -MapsKt__MapsKt.coerceIn(coerced, -1.0f, 1.0f)
                    change.consume()
                }
                return unit
            }
            // Builds a top app bar from a navigation callback, a LogViewerViewModel and a State.
            4 -> {
                val onNavigate = capture0 as Function0<*>
                val model = capture1 as LogViewerViewModel
                val state = capture2 as State<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                // This Boolean is false only when the low two bits of flags are exactly 2, e.g.
                // flags 6; flags 0, 1, 3 or 5 give true. It goes to shouldExecute together with
                // the low bit, and when that returns false skipToGroupEnd keeps the previously
                // composed output.
                val shouldRun = (flags and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    val title = `ComposableSingletons$SettingsSearchKt`.`_lambda$_514021824`
                    // The integer keys let rememberComposableLambda return the same lambda object
                    // for each call site across recompositions. The navigation icon captures
                    // onNavigate, and the actions capture the model and the state.
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(-1125290882,
                            `GlidePracticeKt$$ExternalSyntheticLambda28`(13, onNavigate), gapComposer)
                    val actions = Thread_jvmKt.rememberComposableLambda(1022296309,
                            `ModelImporter$$ExternalSyntheticLambda2`(model, state, 27), gapComposer)
                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    // LocalColorScheme is read twice, once for surface as the first colour
                    // argument of topAppBarColors and once for onSurface as the fourth. The colour
                    // arguments given as 0L are left unspecified.
                    AppBarKt.TopAppBar_GHTll3U(title, null, navigationIcon, actions, 0.0f, null,
                            CardKt.topAppBarColors_5tl4gsc((gapComposer.consume(colorSchemeLocal) as ColorScheme).surface, 0L, 0L,
                            (gapComposer.consume(colorSchemeLocal) as ColorScheme).onSurface, 0L, gapComposer, 54), gapComposer, 3462,
                            178)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                // Passes updateChangedFlags(9) rather than the 1 used by most forwarding branches.
                // The value is fixed whatever p2 holds.
                val state = capture1 as ModelItemState
                val version = capture2 as ModelVersion
                val action = capture0 as Function0<*>
                val composer = p1 as Composer
                GuideText.ModelVersionDownloadButton(state, version, action, composer,
                        Updater.updateChangedFlags(9))
                return unit
            }
            // Composes a switch that is on whenever items is non-empty. Toggling it calls onToggle
            // with targets through a remembered wrapper.
            6 -> {
                val items = capture0 as ArrayList<*>
                val onToggle = capture2 as Function2<*, *, *>
                val targets = capture1 as ArrayList<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    val checked = !items.isEmpty()
                    // Uses the non-short-circuit or so that both changed checks run on every pass.
                    // Each check reads its own slot, so skipping one would shift the slot that
                    // rememberedValue reads next.
                    val invalid = gapComposer.changed(onToggle) or gapComposer.changedInstance(targets)
                    var onCheckedChange = gapComposer.rememberedValue()
                    // The wrapper is rebuilt when onToggle differs by equals, when targets is a
                    // different instance, or when nothing has been stored yet. Otherwise the
                    // remembered wrapper is reused, so Switch receives a stable callback.
                    if (invalid || onCheckedChange === empty) {
                        onCheckedChange = `DragOrderStateKt$$ExternalSyntheticLambda2`(onToggle, targets, 20)
                        gapComposer.updateRememberedValue(onCheckedChange)
                    }
                    // padding_qDBjuR0$default takes start, top, end and bottom in that order, so
                    // only the end edge gets 12 dp.
                    CardKt.Switch(checked, onCheckedChange as Function1<*, *>,
                            OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 0.0f, 12.0f, 0.0f,
                            11), false, null, gapComposer, 384, 120)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                // Draws one small label per tier pair, in list order, and reads only the first
                // element of each pair. An empty list draws nothing but still completes the group.
                val tiers = capture0 as ArrayList<Pair<*, *>>
                val tier = capture1 as PerformanceTier
                val scheme = capture2 as ColorScheme
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    for (pair in tiers) {
                        val first = pair.first as PerformanceTier
                        val selected = first == tier
                        // getValue throws NoSuchElementException if a tier has no entry in
                        // tierNames, so every tier in the list needs a name there.
                        val value = MapsKt__MapsKt.getValue(first,
                                PerformanceSettingsScreenKt.tierNames) as String
                        // Typography is read inside the loop, once for each label.
                        val labelSmall = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                        // The selected tier, matched by equals against the captured tier, gets the
                        // primary colour and SemiBold; the others get onSurfaceVariant and Normal.
                        // With three tiers and the middle one selected, only the middle label is
                        // emphasised.
                        UiTextKt.Text__4IGK_g(value, null, if (selected) scheme.primary else scheme.onSurfaceVariant, 0L,
                                if (selected) FontWeight.SemiBold else FontWeight.Normal, null, 0L, null, null, 0L, 0,
                                false, 0, 0, null, labelSmall, gapComposer, 0, 0, 65498)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            // Forwards a string, a map and a two-argument callback to LetterSwipeEditor, with p2
            // unused.
            8 -> {
                val text = capture0 as String
                val map = capture1 as Map<*, *>
                val callback = capture2 as Function2<*, *, *>
                val composer = p1 as Composer
                PluginEntries.LetterSwipeEditor(text, map, callback, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Chooses between two icon buttons for one file row. The selected file shows a button
            // that runs onClick, and every other file shows a button that marks this file as
            // selected.
            9 -> {
                val file = capture1 as File
                val onClick = capture0 as Function0<*>
                val selectedFile = capture2 as MutableState<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    // Compares with File.equals, which compares paths. A null selection matches no
                    // file, so every row shows the select button until a file is chosen.
                    if ((selectedFile.value as File?) == file) {
                        // Each arm opens a replace group with its own key, so when a row switches
                        // arms its slot contents are replaced rather than reused by the other arm.
                        // Each group is closed with end(false) before the branch returns.
                        gapComposer.startReplaceGroup(-83085737)
                        CardKt.IconButton(onClick, null, false, null, null,
                                `ComposableSingletons$SettingsSearchKt`.`_lambda$_1767033141`, gapComposer, 1572864, 62)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(-82863126)
                        // Only the file instance keys the remembered lambda, so selectedFile is
                        // the instance captured when the lambda was first built.
                        val invalid = gapComposer.changedInstance(file)
                        var onSelect = gapComposer.rememberedValue()
                        if (invalid || onSelect === empty) {
                            onSelect = `RimeFileBrowserScreenKt$$ExternalSyntheticLambda42`(file, selectedFile, 0)
                            gapComposer.updateRememberedValue(onSelect)
                        }
                        CardKt.IconButton(onSelect as Function0<*>, null, false, null, null,
                                `ComposableSingletons$SettingsSearchKt`.`_lambda$_1506450604`, gapComposer, 1572864, 62)
                        gapComposer.end(false)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            // For a file, lays out a row of two icon buttons spaced 4 dp apart. For a directory,
            // it opens and closes an empty replace group, so both cases leave a balanced group
            // behind.
            10 -> {
                val entry = capture1 as FileEntry
                val firstAction = capture0 as Function0<*>
                val secondAction = capture2 as Function0<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    if (!entry.isDirectory) {
                        gapComposer.startReplaceGroup(1001128547)
                        // The row node is emitted by hand. The measure policy, composite key hash,
                        // local scope and materialized modifier are gathered first.
                        // startReusableNode then either creates a node during insertion or reuses
                        // the existing one, the set_impl calls push each property onto that node,
                        // the children are composed, and end(true) closes the node. The setters
                        // must follow createNode or useNode so that they target the node just
                        // entered.
                        val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(4.0f, true,
                                `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Top, gapComposer,
                                6)
                        val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                        val localMap = gapComposer.currentCompositionLocalScope()
                        val rowModifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                        val nodeFactory = ComposeUiNode.Companion.Constructor
                        gapComposer.startReusableNode()
                        if (gapComposer.inserting) {
                            gapComposer.createNode(nodeFactory)
                        } else {
                            gapComposer.useNode()
                        }
                        Updater.set_impl(gapComposer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(gapComposer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(gapComposer, rowModifier, ComposeUiNode.Companion.SetModifier)
                        CardKt.IconButton(firstAction, null, false, null, null,
                                `ComposableSingletons$SettingsSearchKt`.`lambda$1288272057`, gapComposer, 1572864, 62)
                        CardKt.IconButton(secondAction, null, false, null, null,
                                `ComposableSingletons$SettingsSearchKt`.`lambda$131421538`, gapComposer, 1572864, 62)
                        // end(true) closes the row node and end(false) closes the replace group
                        // opened at the top of this arm. The order must stay node first, then
                        // group, to keep the nesting balanced.
                        gapComposer.end(true)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(1001813740)
                        gapComposer.end(false)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            11 -> {
                // Builds the schema language picker: a hint text followed by one radio row per
                // language and a final row for no language.
                val meta = capture0 as SchemaMeta
                val language = capture1 as InputLanguage?
                val onSelect = capture2 as Function1<*, *>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val skipFlag = flags and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipFlag, shouldRun)) {
                    // Uses the same node sequence as the row in branch 10, here for a column with
                    // Top arrangement and Start alignment.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top,
                            Alignment.Companion.Start, gapComposer, 0)
                    val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap = gapComposer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                    val nodeFactory = ComposeUiNode.Companion.Constructor
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeFactory)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    // The hint has two forms. When the schema has not chosen a language and a
                    // language is given, the language's display name is placed between the two
                    // fixed parts of the first sentence. Otherwise the shorter fixed sentence is
                    // used. Both forms end with the same second sentence.
                    val hint = (if (!meta.languageChosen && language != null)
                            `MapInfo$$ExternalSyntheticOutline0`.m("这个方案没写语言，现在按方案名当作",
                            language.displayName, "。")
                            else "这个方案没写语言。") +
                            "布局、语音和手写会按这个语言。"
                    val bodySmall = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    val onSurfaceVariant = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                    // Only the bottom edge gets 8 dp of padding, which separates the hint from the
                    // choices.
                    UiTextKt.Text__4IGK_g(hint,
                            OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 0.0f, 8.0f, 7),
                            onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall,
                            gapComposer, 48, 0, 65528)
                    // This replace group wraps the whole loop, so the number of rows can change
                    // within a single group. It is closed by end(false) after the loop, and then
                    // end(true) closes the column node.
                    gapComposer.startReplaceGroup(-811776615)
                    // The trailing null entry stands for "no language".
                    for (choice in CollectionsKt.plus(SchemaLanguageChoice.getChoices(),
                            Collections.singletonList<InputLanguage?>(null)) as List<InputLanguage?>) {
                        // Each row's click wrapper is remembered in its own slot. It is rebuilt
                        // when onSelect changes or when the choice at this position changes, with
                        // the choice compared by its ordinal and -1 used for the null entry.
                        val invalid = gapComposer.changed(onSelect) or
                                gapComposer.changed(if (choice == null) -1 else choice.ordinal)
                        var onClick = gapComposer.rememberedValue()
                        if (invalid || onClick === empty) {
                            onClick = `SchemaLanguageDialogKt$$ExternalSyntheticLambda4`(onSelect, choice, 0)
                            gapComposer.updateRememberedValue(onClick)
                        }
                        val clickAction = onClick as Function0<*>
                        // The whole row, full width and at least 52 dp tall, is clickable, and the
                        // radio button uses the same clickAction, so tapping either one selects
                        // the choice.
                        val rowBase = ImageKt.`clickable_oSLSa3U$default`(SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion,
                                1.0f), 52.0f, 0.0f, 2), false, null, null, clickAction, 15)
                        val schemaId = meta.schemaId
                        val id = if (choice != null) choice.id else "und"
                        // Example: schema id s with the null choice gives the tag
                        // "schema-language:s:und", and a real choice puts its id in place of und.
                        val rowTagged = TestTagKt.testTag(rowBase, "schema-language:" + schemaId + ":" + id)
                        val vertical = Alignment.Companion.CenterVertically
                        val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, vertical, gapComposer, 48)
                        val rowKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                        val rowLocalMap = gapComposer.currentCompositionLocalScope()
                        val rowModifier = ZIndexModifierKt.materializeModifier(gapComposer, rowTagged)
                        val rowNodeFactory = ComposeUiNode.Companion.Constructor
                        gapComposer.startReusableNode()
                        if (gapComposer.inserting) {
                            gapComposer.createNode(rowNodeFactory)
                        } else {
                            gapComposer.useNode()
                        }
                        Updater.set_impl(gapComposer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(gapComposer, rowLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(gapComposer, rowKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(gapComposer, rowModifier, ComposeUiNode.Companion.SetModifier)
                        // choice == language marks the selected row, so when language is null only
                        // the trailing null row is selected.
                        CardKt.RadioButton(choice == language, clickAction, null, false, null, gapComposer, 0, 60)
                        OffsetKt.Spacer(gapComposer, SizeKt.width_3ABfNKs(companion, 8.0f))
                        val displayName = if (choice != null) choice.displayName else "不指定(未标注语言)"
                        val bodyLarge = (gapComposer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                        // The selected row's label uses Medium weight and the others use Normal.
                        UiTextKt.Text__4IGK_g(displayName, null, 0L, 0L,
                                if (choice == language) FontWeight.Medium else FontWeight.Normal, null, 0L, null, null,
                                0L, 0, false, 0, 0, null, bodyLarge, gapComposer, 0, 0, 65502)
                        // Closes the row node opened in this iteration, so each iteration has
                        // exactly one end(true).
                        gapComposer.end(true)
                    }
                    gapComposer.end(false)
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            // Forwards to SchemaLanguageDialog with updateChangedFlags(385), taking meta from
            // `f$1`, onSelect from `f$2` and onDismiss from `f$0`.
            12 -> {
                val meta = capture1 as SchemaMeta
                val onSelect = capture2 as Function1<*, *>
                val onDismiss = capture0 as Function0<*>
                val composer = p1 as Composer
                PluginEntries.SchemaLanguageDialog(meta, onSelect, onDismiss, composer,
                        Updater.updateChangedFlags(385))
                return unit
            }
            // Wraps the content lambda in a tagged, rounded panel whose width is capped at
            // SETTINGS_LEGEND_MAX_WIDTH.
            13 -> {
                val modifier = capture0 as Modifier
                val tag = capture1 as String
                val content = capture2 as ComposableLambdaImpl
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val skipFlag = flags and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipFlag, shouldRun)) {
                    // The order of the modifier chain matters. The width is capped and then
                    // filled, the test tag is applied, the clip to a 6 dp rounded shape comes
                    // before the surfaceVariant background so the background is drawn rounded, and
                    // the 8 dp padding comes last so it sits inside the coloured area.
                    val boxModifier = OffsetKt.padding_3ABfNKs(ImageKt.background_bw27NRU(ClipKt.clip(TestTagKt.testTag(SizeKt.fillMaxWidth(SizeKt.`widthIn_VpY3zN4$default`(modifier,
                            0.0f, SettingsIllustrationsKt.SETTINGS_LEGEND_MAX_WIDTH, 1), 1.0f), tag),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6.0f)),
                            (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceVariant,
                            ColorKt.RectangleShape), 8.0f)
                    // Stacks the children with 4 dp gaps and aligns them to the start.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(4.0f,
                            true, `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Start,
                            gapComposer, 6)
                    val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap = gapComposer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(gapComposer, boxModifier)
                    val nodeFactory = ComposeUiNode.Companion.Constructor
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeFactory)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    // Runs the content with ColumnScopeInstance as its scope, so it can use
                    // column-scoped modifiers. It must run before end(true) closes the column
                    // node.
                    content.invoke(ColumnScopeInstance, gapComposer, 6)
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            // Forwards the query, its change callback and the modifier to SettingsSearchField.
            14 -> {
                val query = capture0 as String
                val onQueryChange = capture1 as Function1<*, *>
                val modifier = capture2 as Modifier
                val composer = p1 as Composer
                SettingsSearchKt.SettingsSearchField(query, onQueryChange, modifier, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards the setup facts, plan and set to SummarySection with the fixed flags.
            15 -> {
                val facts = capture0 as SetupFacts
                val plan = capture1 as SetupPlan
                val set = capture2 as Set<*>
                val composer = p1 as Composer
                PluginEntries.SummarySection(facts, plan, set, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards to MoreQuestions, passing the callback that is invoked with changes to the
            // choices.
            16 -> {
                val facts = capture0 as SetupMoreFacts
                val choices = capture1 as SetupMoreChoices
                val callback = capture2 as Function1<*, *>
                val composer = p1 as Composer
                PluginEntries.MoreQuestions(facts, choices, callback, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards to ResultSection, reading the result from `f$1` and the two actions from
            // `f$0` and `f$2`.
            17 -> {
                val result = capture1 as SetupGuide.Result
                val firstAction = capture0 as Function0<*>
                val secondAction = capture2 as Function0<*>
                val composer = p1 as Composer
                PluginEntries.ResultSection(result, firstAction, secondAction, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards to AnswerSection with the facts, the current answers and their callback.
            18 -> {
                val facts = capture0 as SetupFacts
                val answers = capture1 as SetupAnswers
                val callback = capture2 as Function1<*, *>
                val composer = p1 as Composer
                PluginEntries.AnswerSection(facts, answers, callback, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards to RemoveSection with the list, the set and a two-argument callback.
            19 -> {
                val list = capture0 as ArrayList<*>
                val set = capture1 as Set<*>
                val callback = capture2 as Function2<*, *, *>
                val composer = p1 as Composer
                PluginEntries.RemoveSection(list, set, callback, composer, Updater.updateChangedFlags(1))
                return unit
            }
            // Lays out an outlined button and a filled button side by side, 8 dp apart, both
            // acting on the view model and the uri.
            20 -> {
                val model = capture0 as SmartPredictionSettingsViewModel
                val uri = capture1 as Uri
                val state = capture2 as MutableState<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val skipFlag = flags and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipFlag, shouldRun)) {
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(8.0f, true,
                            `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Top, gapComposer, 6)
                    val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap = gapComposer.currentCompositionLocalScope()
                    val rowModifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                    val nodeFactory = ComposeUiNode.Companion.Constructor
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeFactory)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, rowModifier, ComposeUiNode.Companion.SetModifier)
                    // Both callbacks come from the same lambda class with the same captures, and
                    // the trailing 0 or 1 selects the action. Each one is remembered in its own
                    // slot and rebuilt when the model or uri instance changes.
                    val outlinedInvalid = gapComposer.changedInstance(model) or gapComposer.changedInstance(uri)
                    var outlinedClick = gapComposer.rememberedValue()
                    if (outlinedInvalid || outlinedClick === empty) {
                        outlinedClick = `SmartPredictionSettingsScreenKt$$ExternalSyntheticLambda7`(model, uri, state, 0)
                        gapComposer.updateRememberedValue(outlinedClick)
                    }
                    // The outlined button is emitted first, so it appears before the filled button
                    // in the row.
                    CardKt.OutlinedButton(outlinedClick as Function0<*>, null, false, null, null, null, null,
                            `ComposableSingletons$SettingsSearchKt`.`_lambda$_1865361110`, gapComposer, 805306368, 510)
                    val buttonInvalid = gapComposer.changedInstance(model) or gapComposer.changedInstance(uri)
                    var buttonClick = gapComposer.rememberedValue()
                    if (buttonInvalid || buttonClick === empty) {
                        buttonClick = `SmartPredictionSettingsScreenKt$$ExternalSyntheticLambda7`(model, uri, state, 1)
                        gapComposer.updateRememberedValue(buttonClick)
                    }
                    CardKt.Button(buttonClick as Function0<*>, null, false, null, null, null, null, null,
                            `ComposableSingletons$SettingsSearchKt`.`lambda$852080040`, gapComposer, 805306368, 510)
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            21 -> {
                val firstAction = capture0 as Function0<*>
                val callback = capture1 as Function1<*, *>
                val secondAction = capture2 as Function0<*>
                val composer = p1 as Composer
                PluginEntries.SpeechToTextSettingsContent(firstAction, callback, secondAction, composer,
                        Updater.updateChangedFlags(1))
                return unit
            }
            // Shows a text button that acts on one storage category.
            22 -> {
                val model = capture0 as StorageSpaceViewModel
                val category = capture1 as StorageStats.Category
                val state = capture2 as MutableState<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                val shouldRun = (flags and 3) != 2
                val skipFlag = flags and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipFlag, shouldRun)) {
                    // The click lambda is rebuilt only when the model or category instance
                    // changes, and the captured state comes from the call that built it.
                    val invalid = gapComposer.changedInstance(model) or gapComposer.changedInstance(category)
                    var onClick = gapComposer.rememberedValue()
                    if (invalid || onClick === empty) {
                        onClick = `ConnectPlan$$ExternalSyntheticLambda0`(model, category, state, 20)
                        gapComposer.updateRememberedValue(onClick)
                    }
                    CardKt.TextButton(onClick as Function0<*>, null, false, null, null, null,
                            AboutScreenKt.`_lambda$_358398636`, gapComposer, 805306368, 510)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            // Forwards to ThemePreviewSheet with updateChangedFlags(385), reading the scheme from
            // `f$1` and the two actions from `f$0` and `f$2`.
            23 -> {
                val scheme = capture1 as KeyboardColorScheme
                val firstAction = capture0 as Function0<*>
                val secondAction = capture2 as Function0<*>
                val composer = p1 as Composer
                ThemePreviewSheetKt.ThemePreviewSheet(scheme, firstAction, secondAction, composer,
                        Updater.updateChangedFlags(385))
                return unit
            }
            // Forwards the scheme, the frosted glass profiles and the pager state to
            // ThemePreviewPager.
            24 -> {
                val scheme = capture0 as KeyboardColorScheme
                val profiles = capture1 as FrostedGlassProfiles
                val pagerState = capture2 as PagerState
                val composer = p1 as Composer
                ThemePreviewSheetKt.ThemePreviewPager(scheme, profiles, pagerState, composer,
                        Updater.updateChangedFlags(1))
                return unit
            }
            // Forwards to FrostedGlassSettingsSheet with updateChangedFlags(385), reading the
            // dismiss action from `f$0`.
            25 -> {
                val scheme = capture1 as KeyboardColorScheme
                val callback = capture2 as Function1<*, *>
                val onDismiss = capture0 as Function0<*>
                val composer = p1 as Composer
                ThemePreviewSheetKt.FrostedGlassSettingsSheet(scheme, callback, onDismiss, composer,
                        Updater.updateChangedFlags(385))
                return unit
            }
            else -> {
                // Any id not matched above, including negative values, lands here and reads its
                // captures as a label, a value and a modifier for MiniStat with
                // updateChangedFlags(49).
                val label = capture0 as String
                val value = capture1 as String
                val modifier = capture2 as Modifier
                val composer = p1 as Composer
                PluginEntries.MiniStat(label, value, modifier, composer, Updater.updateChangedFlags(49))
                return unit
            }
        }
    }
}
