/*
 * Builds the Compose content for one of three screens, chosen by classId: a scrolling setup-guide
 * page, a compact menu of handwriting-training actions, or a column of plugin settings editors.
 * Each constructor packs its captured values into the same eight untyped slots, and invoke casts
 * them back according to classId. In every branch the composer first decides whether the body can
 * be skipped. If it runs, the branch emits layout nodes and remembers callback objects in the slot
 * table, rebuilding each one only when its keys change. The order of rememberedValue reads and of
 * start/end group calls has to be the same on every composition.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.arch.core.executor.TaskExecutor
import androidx.camera.camera2.pipe.RequestsKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt

import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.handwriting.training.TrainingPrompt
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts
import com.melrorio.xime.ocr.OcrCameraPanelLambda23
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.IPluginConfigurable
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.HoneycombKeysLambda0
import com.melrorio.xime.ui.keyboard.KeyboardViewLambda174

import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlin.text.`StringsKt__StringsKt$$ExternalSyntheticLambda1`

import okhttp3.internal.connection.`ConnectPlan$$ExternalSyntheticLambda0`

import org.jcodings.util.ArrayReader

/**
 * Content of three screens, told apart by [classId]: the setup guide's "more" page (0), the
 * handwriting training menu (1) and a plugin's settings card (2). The capture slots are shared,
 * so their names follow the setup guide's use.
 */
class SetupGuideScreenLambda30 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Selects the invoke branch. Only the constructors set it: 0, 1 or 2. Any other value falls
     * into the plugin-settings branch.
     */
    val classId: Int
    /**
     * The type this slot and the seven after it hold depends on classId. Invoke casts them back,
     * so a slot read under the wrong classId throws ClassCastException.
     */
    val state: Any?
    val facts: Any?
    val choices: Any?
    val shortcutOptions: Any?
    val overview: Any?
    val onPickShortcut: Any?
    val onPickUi: Any?
    val apply: Any?

    constructor(
        state: ScrollState,
        facts: SetupMoreFacts?,
        choices: SetupMoreChoices?,
        shortcutOptions: List<*>?,
        overview: Function0<*>,
        onPickShortcut: Function1<*, *>,
        onPickUi: Function1<*, *>?,
        apply: Function0<*>,
    ) {
        // Setup-guide branch. The slots hold exactly what their names say. Facts, choices,
        // shortcutOptions and onPickUi may be null, and invoke handles each null case.
        classId = 0
        this.state = state
        this.facts = facts
        this.choices = choices
        this.shortcutOptions = shortcutOptions
        this.overview = overview
        this.onPickShortcut = onPickShortcut
        this.onPickUi = onPickUi
        this.apply = apply
    }

    constructor(
        promptState: MutableState<*>,
        model: HandwritingTrainingViewModel,
        csvImportLauncher: ManagedActivityResultLauncher<*, *>,
        bankImportLauncher: ManagedActivityResultLauncher<*, *>,
        backupImportLauncher: ManagedActivityResultLauncher<*, *>,
        uiState: MutableState<*>,
        menuExpanded: MutableState<*>,
        clearAllDialog: MutableState<*>,
    ) {
        // Training-menu branch. The slot names do not match their contents here. For example,
        // apply holds uiState, onPickShortcut holds menuExpanded and onPickUi holds
        // clearAllDialog. Branch 1 of invoke must cast using this same mapping.
        classId = 1
        state = promptState
        facts = model
        choices = csvImportLauncher
        shortcutOptions = bankImportLauncher
        overview = backupImportLauncher
        apply = uiState
        onPickShortcut = menuExpanded
        onPickUi = clearAllDialog
    }

    constructor(
        nodes: List<*>,
        store: PluginConfigStoreImpl,
        plugin: IPluginConfigurable,
        pendingNodes: List<*>,
        editState: MutableState<*>,
        pluginId: String,
        context: Context,
        dynamicOptions: SnapshotStateMap<String, List<*>>,
    ) {
        // Plugin-settings branch. nodes goes into shortcutOptions and store into state. The String
        // pluginId goes into apply and the Context into onPickShortcut. Branch 2 of invoke reads
        // them back in this layout.
        classId = 2
        shortcutOptions = nodes
        state = store
        facts = plugin
        choices = pendingNodes
        overview = editState
        apply = pluginId
        onPickShortcut = context
        onPickUi = dynamicOptions
    }

    /**
     * scope is the receiver of the content lambda, which branch 0 uses as PaddingValues.
     * composerArg is the active composer and changedArg holds the change flags. Every branch
     * returns Unit, whether its body ran or was skipped.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val emptyModifier = Modifier.Companion
        // This is the sentinel that rememberedValue returns when a slot holds nothing yet. Every
        // remember block below compares against it with === to detect the first composition.
        val emptySlot = Composer.Empty
        when (classId) {
            0 -> {
                val scrollState = state as ScrollState
                val facts = facts as SetupMoreFacts?
                val choices = choices as SetupMoreChoices?
                val shortcutOptions = shortcutOptions as List<*>?
                val onDone = overview as Function0<*>
                val onPickShortcut = onPickShortcut as Function1<*, *>
                val onPickUi = onPickUi as Function1<*, *>?
                val onApply = apply as Function0<*>
                // The receiver padding is applied right after fillMaxSize, before the scroll. This
                // keeps the scroll area inside the insets handed down by the caller.
                val values = scope as PaddingValues
                val composer = composerArg as GapComposer
                var changed = changedArg as Int
                // If the caller left the low flag bits for the receiver at zero (unknown), the
                // composer is asked directly. For example, changed=0 with the same PaddingValues
                // as last time gives 0|2=2, and a new value gives 0|4=4.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(values)) 4 else 2
                }
                // The body runs unless the masked flags say nothing relevant changed. For example,
                // changed=18 masks with 0x13 to 18, which allows skipping. Otherwise, or when the
                // composer insists, the content is emitted.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The chain is full size, then the receiver padding, then vertical scrolling
                    // with the shared scrollState, then 16 horizontal padding. Because that
                    // padding sits inside the scroll, the side inset moves with the content.
                    val modifier = OffsetKt.`padding_VpY3zN4$default`(
                        ImageKt.`verticalScroll$default`(
                            OffsetKt.padding(SizeKt.fillMaxSize(emptyModifier, 1.0f), values),
                            scrollState,
                            14,
                        ),
                        16.0f,
                        0.0f,
                        2,
                    )
                    // Children are spaced 20 apart and aligned to the start edge. The 4-high
                    // spacer emitted first therefore adds to that gap at the top.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(20.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Start,
                        composer,
                        6,
                    )
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // The column's layout node is created on first insertion and reused on later
                    // compositions. The Updater calls that follow push the measure policy, locals,
                    // key hash and modifier into the node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, locals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, keyHash, setKeyHash)
                    val deactivatedCheck = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, deactivatedCheck)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, materialized, setModifier)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(emptyModifier, 4.0f))
                    // This needs both facts and choices. If either is null, only the spinner row
                    // is shown. Given both, a non-null shortcutOptions list shows the shortcut
                    // view instead of the question form.
                    if (facts != null && choices != null) {
                        if (shortcutOptions != null) {
                            // Each alternative opens its own replace group with a distinct key and
                            // closes it with end(false). This keeps the slot table consistent when
                            // the page switches between the shortcut view, the form and the
                            // spinner.
                            composer.startReplaceGroup(2067805857)
                            val primaryContainer =
                                (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primaryContainer
                            // The surface has 16-radius corners and the theme's primaryContainer
                            // colour. Its content comes from a lambda built around shortcutOptions
                            // and remembered under a fixed key.
                            SurfaceKt.Surface_T9BRK9s(
                                null,
                                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f),
                                primaryContainer,
                                0L,
                                0.0f,
                                0.0f,
                                null,
                                Thread_jvmKt.rememberComposableLambda(
                                    1229384803,
                                    `StringsKt__StringsKt$$ExternalSyntheticLambda1`(shortcutOptions, 2, 0.toByte()),
                                    composer,
                                ),
                                composer,
                                12582912,
                                121,
                            )
                            // This button calls the callback stored in the overview slot, not
                            // onApply. It spans the full width, is at least 56 high, and carries a
                            // test tag so UI tests can find it.
                            CardKt.Button(
                                onDone,
                                TestTagKt.testTag(
                                    SizeKt.`heightIn_VpY3zN4$default`(
                                        SizeKt.fillMaxWidth(emptyModifier, 1.0f),
                                        56.0f,
                                        0.0f,
                                        2,
                                    ),
                                    "setup-more-done",
                                ),
                                false, null, null, null, null, null,
                                `ComposableSingletons$SettingsSearchKt`.`_lambda$_1948369416`,
                                composer,
                                805306416,
                                508,
                            )
                            // The 24-high trailing spacer leaves room below the last button inside
                            // the scroll area. The form branch repeats it.
                            OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(emptyModifier, 24.0f))
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(2068643880)
                            val bodyLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                            // This explanatory text uses bodyLarge in the theme's onSurfaceVariant
                            // colour, read from the current composition locals.
                            UiTextKt.Text__4IGK_g(
                                "\u9009\u4e2d\u7684\u662f\u73b0\u5728\u7684\u8bbe\u7f6e\uff0c\u70b9\u4e00\u4e0b\u7acb\u5373\u751f\u6548\u3002",
                                null,
                                (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                                0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                bodyLarge,
                                composer,
                                6,
                                0,
                                65530,
                            )
                            // The question form receives the current facts, the pending choices
                            // and onPickShortcut. What each question does with them happens inside
                            // PluginEntries.
                            PluginEntries.MoreQuestions(facts, choices, onPickShortcut, composer, 0)
                            // onPickUi is optional. When it is null, an empty replace group still
                            // takes the slot, so both alternatives occupy one group in the table.
                            if (onPickUi != null) {
                                composer.startReplaceGroup(2068864569)
                                PluginEntries.GuideHeading("\u8981\u5230\u5355\u72ec\u9875\u9762\u8bbe\u7684", composer, 6)
                                PluginEntries.GuideCard(
                                    Thread_jvmKt.rememberComposableLambda(
                                        -423558924,
                                        SetupGuideScreenLambda39(0, onPickUi),
                                        composer,
                                    ),
                                    composer,
                                    6,
                                )
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(2070345470)
                                composer.end(false)
                            }
                            // This compares with equals. If the pending choices equal
                            // facts.current, dirty is false; any difference makes it true. The
                            // flag goes only into the apply button's content lambda.
                            val dirty = facts.current != choices
                            // This button calls onApply, the callback stored in the apply slot.
                            // Its modifier matches the first button's but uses its own test tag.
                            CardKt.Button(
                                onApply,
                                TestTagKt.testTag(
                                    SizeKt.`heightIn_VpY3zN4$default`(
                                        SizeKt.fillMaxWidth(emptyModifier, 1.0f),
                                        56.0f,
                                        0.0f,
                                        2,
                                    ),
                                    "setup-more-apply",
                                ),
                                false, null, null, null, null, null,
                                Thread_jvmKt.rememberComposableLambda(-1324775144, HoneycombKeysLambda0(11, dirty), composer),
                                composer,
                                805306416,
                                508,
                            )
                            OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(emptyModifier, 24.0f))
                            composer.end(false)
                        }
                    } else {
                        // Still loading: a centred progress indicator.
                        composer.startReplaceGroup(2067610247)
                        // This row fills the width, is padded 24 on every side, and centres its
                        // single child horizontally.
                        val rowModifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(emptyModifier, 1.0f), 24.0f)
                        val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Center, Alignment.Top, composer, 6)
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocals = composer.currentCompositionLocalScope()
                        val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, rowLocals, setLocals)
                        Updater.set_impl(composer, rowKeyHash, setKeyHash)
                        Updater.reconcile_impl(composer, deactivatedCheck)
                        Updater.set_impl(composer, rowMaterialized, setModifier)
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            null, 0L, 0.0f, 0L, 0, 0.0f,
                            composer,
                            0,
                            63,
                        )
                        // end(true) closes the row's layout node and end(false) closes the loading
                        // replace group. The order mirrors the start calls.
                        composer.end(true)
                        composer.end(false)
                    }
                    // This closes the column node opened before any branch. It is reached
                    // whichever of the three contents was emitted.
                    composer.end(true)
                } else {
                    // The skip path leaves the previously emitted content and remembered values
                    // unchanged.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                // The casts follow the training constructor's slot mapping. uiState is read
                // through State, and each .value read below subscribes this scope to its changes.
                val promptState = state as MutableState<*>
                val model = facts as HandwritingTrainingViewModel
                val csvImportLauncher = choices as ManagedActivityResultLauncher<*, *>
                val bankImportLauncher = shortcutOptions as ManagedActivityResultLauncher<*, *>
                val backupImportLauncher = overview as ManagedActivityResultLauncher<*, *>
                val uiState: State<*> = apply as MutableState<*>
                val menuExpanded = onPickShortcut as MutableState<*>
                val clearAllDialog = onPickUi as MutableState<*>
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // No parameter flags are tracked here, so only bit 0 and the 0x11 mask decide
                // skipping. For example, changed=16 allows skipping.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The first row appears only for the Text bank when prompts is not empty.
                    // Otherwise an empty replace group stands in.
                    if ((uiState.value as TrainingUiState).bank == TrainingBank.Text &&
                        !(uiState.value as TrainingUiState).prompts.isEmpty()
                    ) {
                        composer.startReplaceGroup(-1742883156)
                        val edit = TaskExecutor.getEdit()
                        // The remembered callback is rebuilt only when promptState reports a
                        // change or a different model instance arrives. It captures model,
                        // menuExpanded and promptState.
                        val nextTextInvalid = composer.changed(promptState) or composer.changedInstance(model)
                        var nextText = composer.rememberedValue()
                        if (nextTextInvalid || nextText === emptySlot) {
                            nextText = KeyboardViewLambda174(model, menuExpanded, promptState, 19)
                            composer.updateRememberedValue(nextText)
                        }
                        ExceptionsKt.CompactMenuRow_88mDfTA(
                            "\u6362\u4e00\u6bb5\u6587\u5b57",
                            nextText as Function0<*>,
                            null, edit, false, null, null, 0L,
                            composer,
                            6,
                            244,
                        )
                        // The sample count is looked up by the current prompt's id. A null current
                        // prompt or a missing count gives 0. For example, counts {id→3} gives 3,
                        // which shows the delete row in the error colour.
                        val current: TrainingPrompt? = (uiState.value as TrainingUiState).current
                        val sampleCount = if (current != null) {
                            ((uiState.value as TrainingUiState).counts[current.id] as Int?) ?: 0
                        } else {
                            0
                        }
                        if (sampleCount > 0) {
                            composer.startReplaceGroup(-1742556261)
                            val delete = TaskExecutor.getDelete()
                            val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                            // Only the model instance keys this callback. It captures model and
                            // menuExpanded, like the other model-based rows below.
                            val modelChanged = composer.changedInstance(model)
                            var deleteCurrent = composer.rememberedValue()
                            if (modelChanged || deleteCurrent === emptySlot) {
                                deleteCurrent = HandwritingTrainingScreenLambda19(model, menuExpanded, 4)
                                composer.updateRememberedValue(deleteCurrent)
                            }
                            ExceptionsKt.CompactMenuRow_88mDfTA(
                                "\u5220\u9664\u8fd9\u4e2a\u5b57\u7684\u6837\u672c",
                                deleteCurrent as Function0<*>,
                                null, delete, false, null, null, error,
                                composer,
                                6,
                                116,
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-1742272766)
                            composer.end(false)
                        }
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1742246974)
                        composer.end(false)
                    }
                    // Each of the three import rows remembers its own callback keyed only on its
                    // launcher instance. Each also captures menuExpanded and a distinct tag: 0, 1
                    // or 2.
                    val csvIcon = RequestsKt.getFileOpen()
                    val csvLauncherChanged = composer.changedInstance(csvImportLauncher)
                    var importCsv = composer.rememberedValue()
                    if (csvLauncherChanged || importCsv === emptySlot) {
                        importCsv = HandwritingTrainingScreenLambda70(csvImportLauncher, menuExpanded, 0)
                        composer.updateRememberedValue(importCsv)
                    }
                    // The rows keep a fixed order. The slot table relies on these rememberedValue
                    // reads happening in the same sequence on every composition.
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u5bfc\u5165\u516c\u5f0f\u9898\u5e93(CSV)",
                        importCsv as Function0<*>,
                        null, csvIcon, false, null, null, 0L,
                        composer,
                        6,
                        244,
                    )
                    val bankIcon = RequestsKt.getFileOpen()
                    val bankLauncherChanged = composer.changedInstance(bankImportLauncher)
                    var importBank = composer.rememberedValue()
                    if (bankLauncherChanged || importBank === emptySlot) {
                        importBank = HandwritingTrainingScreenLambda70(bankImportLauncher, menuExpanded, 1)
                        composer.updateRememberedValue(importBank)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u5bfc\u5165\u9898\u5e93\u6587\u4ef6(.tsv)",
                        importBank as Function0<*>,
                        null, bankIcon, false, null, null, 0L,
                        composer,
                        6,
                        244,
                    )
                    val backupIcon = RequestsKt.getFileOpen()
                    val backupLauncherChanged = composer.changedInstance(backupImportLauncher)
                    var importBackup = composer.rememberedValue()
                    if (backupLauncherChanged || importBackup === emptySlot) {
                        importBackup = HandwritingTrainingScreenLambda70(backupImportLauncher, menuExpanded, 2)
                        composer.updateRememberedValue(importBackup)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u5bfc\u5165\u6837\u672c\u5907\u4efd(.jsonl)",
                        importBackup as Function0<*>,
                        null, backupIcon, false, null, null, 0L,
                        composer,
                        6,
                        244,
                    )
                    val saveAlt = ArrayReader.getSaveAlt()
                    // The export and share rows each rebuild their callbacks only when the model
                    // instance changes. They pass tags 5 and 6, while the delete row used 4.
                    val exportModelChanged = composer.changedInstance(model)
                    var exportSamples = composer.rememberedValue()
                    if (exportModelChanged || exportSamples === emptySlot) {
                        exportSamples = HandwritingTrainingScreenLambda19(model, menuExpanded, 5)
                        composer.updateRememberedValue(exportSamples)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u5bfc\u51fa\u5230\u4e0b\u8f7d\u76ee\u5f55",
                        exportSamples as Function0<*>,
                        null, saveAlt, false, null, null, 0L,
                        composer,
                        6,
                        244,
                    )
                    val iosShare = RequestsKt.getIosShare()
                    val shareModelChanged = composer.changedInstance(model)
                    var shareSamples = composer.rememberedValue()
                    if (shareModelChanged || shareSamples === emptySlot) {
                        shareSamples = HandwritingTrainingScreenLambda19(model, menuExpanded, 6)
                        composer.updateRememberedValue(shareSamples)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u5206\u4eab\u6837\u672c\u6587\u4ef6",
                        shareSamples as Function0<*>,
                        null, iosShare, false, null, null, 0L,
                        composer,
                        6,
                        244,
                    )
                    // personalModel is a nullable flag. null hides the toggle row behind an empty
                    // group. true and false each select one of the two labels.
                    val personalModel = (uiState.value as TrainingUiState).personalModel
                    if (personalModel == null) {
                        composer.startReplaceGroup(-1740948354)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1740948353)
                        val label = if (personalModel) {
                            "\u6362\u56de\u5185\u7f6e\u624b\u5199\u6a21\u578b"
                        } else {
                            "\u6362\u6210\u4e2a\u4eba\u624b\u5199\u6a21\u578b"
                        }
                        val swapIcon = Icons.Filled.SwapHoriz
                        val toggleModelChanged = composer.changedInstance(model)
                        var toggleModel = composer.rememberedValue()
                        // The toggle callback is keyed on the model instance and uses tag 7. The
                        // label, however, is recomputed on every run from the current state.
                        if (toggleModelChanged || toggleModel === emptySlot) {
                            toggleModel = HandwritingTrainingScreenLambda19(model, menuExpanded, 7)
                            composer.updateRememberedValue(toggleModel)
                        }
                        ExceptionsKt.CompactMenuRow_88mDfTA(
                            label,
                            toggleModel as Function0<*>,
                            null, swapIcon, false, null, null, 0L,
                            composer,
                            0,
                            244,
                        )
                        composer.end(false)
                    }
                    val delete = TaskExecutor.getDelete()
                    val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                    // The clear-all callback has no keys, so it is built once per slot. It keeps
                    // the menuExpanded and clearAllDialog instances captured at that time.
                    var clearAll = composer.rememberedValue()
                    if (clearAll === emptySlot) {
                        clearAll = OcrCameraPanelLambda23(menuExpanded, clearAllDialog, 16)
                        composer.updateRememberedValue(clearAll)
                    }
                    // This row is drawn in the error colour with the delete icon, matching the
                    // per-prompt delete row above.
                    ExceptionsKt.CompactMenuRow_88mDfTA(
                        "\u6e05\u7a7a\u5168\u90e8\u6837\u672c",
                        clearAll as Function0<*>,
                        null, delete, false, null, null, error,
                        composer,
                        54,
                        116,
                    )
                } else {
                    // The skip path keeps every remembered callback from the last run that
                    // executed.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // The casts follow the plugin constructor's mapping. dynamicOptions is a snapshot
                // map, so reading it here makes this content recompose when an entry changes.
                val nodes = shortcutOptions as List<*>
                val store = state as PluginConfigStoreImpl
                val plugin = facts as IPluginConfigurable
                val pendingNodes = choices as List<*>
                val editState = overview as MutableState<*>
                val pluginId = apply as String
                val context = onPickShortcut as Context
                @Suppress("UNCHECKED_CAST")
                val dynamicOptions = onPickUi as SnapshotStateMap<String, List<*>>
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The settings column is padded 16 on all sides and spaces its editors 12
                    // apart, aligned to the start edge.
                    val modifier = OffsetKt.padding_3ABfNKs(emptyModifier, 16.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(12.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Start,
                        composer,
                        6,
                    )
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // One replace group wraps the whole loop. Items carry no per-item key, so each
                    // editor's remembered state follows its position in nodes.
                    composer.startReplaceGroup(1814529842)
                    val iterator = nodes.iterator()
                    while (iterator.hasNext()) {
                        val node = iterator.next() as UiNode
                        // Nodes without fixed options fall back to options loaded at runtime for their key.
                        var options: List<*> = node.options
                        // A node with a null key, or a key with no entry in dynamicOptions, ends
                        // up with an empty list. For example, key "x" with no map entry gives
                        // emptyList().
                        if (options.isEmpty()) {
                            val key = node.key
                            options = emptyList<Any?>()
                            if (key != null) {
                                val loaded = dynamicOptions[key]
                                if (loaded != null) {
                                    options = loaded
                                }
                            }
                        }
                        // onEdit is rebuilt when pendingNodes or the node is a different instance,
                        // or when editState reports a change. It captures all three, with tag 8.
                        val editChanged = composer.changedInstance(pendingNodes) or
                            composer.changedInstance(node) or
                            composer.changed(editState)
                        var onEdit = composer.rememberedValue()
                        if (editChanged || onEdit === emptySlot) {
                            onEdit = `ConnectPlan$$ExternalSyntheticLambda0`(pendingNodes, node, editState, 8)
                            composer.updateRememberedValue(onEdit)
                        }
                        // onAction depends only on pluginId, store and context. It is still
                        // remembered once per node, so each loop pass reads and writes its own
                        // slot.
                        val actionChanged = composer.changed(pluginId) or
                            composer.changedInstance(store) or
                            composer.changedInstance(context)
                        var onAction = composer.rememberedValue()
                        if (actionChanged || onAction === emptySlot) {
                            onAction = `ConnectPlan$$ExternalSyntheticLambda0`(store, pluginId, context, 9)
                            composer.updateRememberedValue(onAction)
                        }
                        // The flag passed to the editor is true only when both the plugin id and
                        // this node's key match the literals. Any other node gets false.
                        val key = node.key
                        // Only the translate plugin's offline download entry is flagged.
                        PluginEntries.UiNodeEditor(
                            node,
                            store,
                            options,
                            plugin,
                            onEdit as Function0<*>,
                            onAction as Function0<*>,
                            pluginId == "com.example.xime.plugin.translate" && key == "downloadOffline",
                            composer,
                            UiNode.`$stable` or (PluginConfigStoreImpl.`$stable` shl 3),
                        )
                    }
                    // end(false) closes the loop's replace group and end(true) closes the column
                    // node, in the reverse of their start order.
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                // Like the other branches, this returns Unit whether the column was emitted or
                // skipped.
                return Unit
            }
        }
    }
}
