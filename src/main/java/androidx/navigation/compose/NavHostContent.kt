/*
 * Renders one piece of composable content, and the integer `$r8$classId` picks the branch: branch
 * 0 draws a navigation back-stack entry inside an animated transition, and every other branch
 * draws one lazy-list row, taking the row's item from the list in `$transitionState` at the given
 * index. Each branch casts the five untyped fields to its own types, and the secondary
 * constructors reorder their arguments so each branch finds its list, context, view model, states
 * or callbacks in the field it expects. The list branches all run the same steps: build change
 * flags, ask the composer whether to run, and then either emit a replace group with remembered
 * callbacks or skip to the group end. Each remember step takes the next remembered slot, so the
 * order of these steps inside a branch must stay the same between compositions.
 */
package androidx.navigation.compose

import android.content.Context
import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.`ButtonKt$Button$2$1`
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.core.os.BundleKt
import androidx.navigation.NavBackStackEntry
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelVersion
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.ui.settings.FileEntry
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.`LogViewerScreenKt$LogFilesList$1$1$3$1$1`
import com.melrorio.xime.ui.settings.`MarketHubScreenKt$ModelDetailBody$3$1$8$1$1`
import com.melrorio.xime.ui.settings.`MarketHubScreenKt$ModelDetailBody$3$1$8$2`
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.`PluginMarketTabKt$PluginsMarketTab$4$1$1$3$open$1$1`
import com.melrorio.xime.ui.settings.RimeFileBrowserScreenKt
import com.melrorio.xime.ui.settings.`SchemaSettingsScreenKt$SchemaSettingsContent$19$1$1$1$5$3$1`
import com.melrorio.xime.ui.settings.`SchemaSettingsScreenKt$SchemaSettingsContent$19$1$1$1$7$1$1`
import com.melrorio.xime.ui.settings.`T9SuppressionPanelKt$T9SuppressionPanel$2$1$3$1`
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.internal.http2.`Http2Connection$ReaderRunnable`

/**
 * Shared composable content lambda; `$r8$classId` selects which item content is rendered.
 */
@Suppress("UNCHECKED_CAST")
class `NavHostKt$NavHost$32`(
    @JvmField val `$transitionState`: Any?,
    @JvmField val `$backStackEntry`: Any?,
    @JvmField val `$saveableStateHolder`: Any?,
    @JvmField val `$inPredictiveBack$delegate`: Any?,
    @JvmField val `$visibleEntries$delegate`: Any?,
    @JvmField val `$r8$classId`: Int,
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Builds a file-row branch (id 3): `$transitionState` gets the entries list, `$backStackEntry`
     * the context, `$saveableStateHolder` the second state, `$inPredictiveBack$delegate` the first
     * state and `$visibleEntries$delegate` the third state; branch 3 reads them back in exactly
     * that mapping.
     */
    constructor(
        context: Context,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        entries: List<*>,
    ) : this(entries, context, secondState, firstState, thirdState, 3)

    /**
     * Builds a schema-row branch (id 4): `$transitionState` holds the metas to index into,
     * `$saveableStateHolder` the view model, `$inPredictiveBack$delegate` the state and
     * `$visibleEntries$delegate` the full list, whose size branch 4 passes on as the total count.
     */
    constructor(
        metas: List<*>,
        context: Context,
        viewModel: SchemaSettingsViewModel,
        allMetas: List<*>,
        state: MutableState<*>,
    ) : this(metas, context, viewModel, state, allMetas, 4)

    /**
     * Builds the branch that falls into the else case (id 5): `$backStackEntry` holds the
     * coroutine scope, `$saveableStateHolder` the first state, `$inPredictiveBack$delegate` the
     * items state and `$visibleEntries$delegate` the second state.
     */
    constructor(
        items: List<*>,
        itemsState: MutableState<*>,
        scope: CoroutineScope,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
    ) : this(items, scope, firstState, itemsState, secondState, 5)

    /**
     * Called by the composer with a scope, an item (a back-stack entry for branch 0, an Int index
     * otherwise), the composer and the caller's change flags; every branch returns Unit, and any
     * id other than 0 to 4 runs the else branch.
     */
    override fun invoke(scopeArg: Any?, itemArg: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val empty = Composer.Empty
        val unit = Unit
        when (`$r8$classId`) {
            0 -> {
                val contentScope = scopeArg as AnimatedContentScopeImpl
                var entry = itemArg as NavBackStackEntry?
                val composer = composerArg as Composer
                (flagsArg as Number).toInt()
                // True when the transition's current state equals the entry this content was
                // created for.
                val isCurrent = (`$transitionState` as SeekableTransitionState<*>).`currentState$delegate`
                    .value == (`$backStackEntry` as NavBackStackEntry?)
                // Outside predictive back, content that is not the transition's current state is
                // re-resolved against the visible entries, so an entry that has left that list
                // ends up null and renders nothing.
                if (!((`$inPredictiveBack$delegate` as MutableState<*>).value as Boolean) && !isCurrent) {
                    // Look up the latest visible entry matching the animated one
                    val visible = (`$visibleEntries$delegate` as State<*>).value as List<*>
                    // Starts at the end so that, with duplicates, the last matching element of the
                    // visible list is used.
                    val iterator = visible.listIterator(visible.size)
                    var found: NavBackStackEntry? = null
                    while (iterator.hasPrevious()) {
                        val candidate = iterator.previous() as NavBackStackEntry?
                        if (entry == candidate) {
                            found = candidate
                            break
                        }
                    }
                    // Null here when no visible element equals the animated entry.
                    entry = found
                }
                val gap = composer as GapComposer
                // The null and non-null cases use different group keys, so switching between them
                // replaces the group rather than reusing its slots.
                if (entry == null) {
                    gap.startReplaceGroup(105930796)
                } else {
                    gap.startReplaceGroup(-1520603531)
                    BundleKt.LocalOwnersProvider(
                        entry, `$saveableStateHolder` as SaveableStateHolder,
                        Thread_jvmKt.rememberComposableLambda(
                            -1263531443,
                            `ButtonKt$Button$2$1`(entry, contentScope, 11), gap
                        ), gap, 384
                    )
                }
                // Closes whichever replace group was opened above; both paths open exactly one.
                gap.end(false)
                return unit
            }
            // Draws a log file row; the four `File` callbacks come from the fields,
            // `$backStackEntry` first and `$visibleEntries$delegate` fourth.
            1 -> {
                val itemScope = scopeArg as LazyItemScopeImpl
                val index = (itemArg as Number).toInt()
                val composer = composerArg as Composer
                val flags = (flagsArg as Number).toInt()
                val onFourth = `$visibleEntries$delegate` as Function1<File, Unit>
                val onThird = `$inPredictiveBack$delegate` as Function1<File, Unit>
                val onSecond = `$saveableStateHolder` as Function1<File, Unit>
                val onFirst = `$backStackEntry` as Function1<File, Unit>
                var dirty: Int
                // If the caller left the scope's flag bits (mask 6) unset, the scope is compared
                // with the last composition: 4 means changed, 2 means same.
                if ((flags and 6) == 0) {
                    dirty = flags or (if ((composer as GapComposer).changed(itemScope)) 4 else 2)
                } else {
                    dirty = flags
                }
                // The index is handled the same way in the next slot (mask 0x30): 32 means
                // changed, 16 means same.
                if ((flags and 0x30) == 0) {
                    dirty = dirty or (if ((composer as GapComposer).changed(index)) 32 else 16)
                }
                // Mask 0x93 keeps bits 0, 1, 4 and 7, and 146 is 2 + 16 + 128, so execution can be
                // skipped only when scope and index are both "same", bit 7 came in set from the
                // caller, and bit 0 is clear; with flags 0 and nothing changed, dirty is 18, 18
                // and 0x93 is 18, not 146, so the row runs.
                val needsExecute = (dirty and 0x93) != 146
                val forceFlag = dirty and 1
                val gap = composer as GapComposer
                // When the composer declines, the row's previous output is kept through
                // skipToGroupEnd instead of being recomposed.
                if (gap.shouldExecute(forceFlag, needsExecute)) {
                    val file = (`$transitionState` as List<*>)[index] as File
                    gap.startReplaceGroup(-1717015834)
                    // Each wrapper is rebuilt only when its callback or the file changes; the
                    // third argument (0 to 3) tells the wrapper which of the four callbacks it
                    // carries.
                    val firstChanged = gap.changed(onFirst) or gap.changedInstance(file)
                    var firstAction = gap.rememberedValue()
                    if (firstChanged || firstAction === empty) {
                        firstAction = `LogViewerScreenKt$LogFilesList$1$1$3$1$1`(onFirst, file, 0)
                        gap.updateRememberedValue(firstAction)
                    }
                    val firstCallback = firstAction as Function0<Unit>
                    val secondChanged = gap.changed(onSecond) or gap.changedInstance(file)
                    var secondAction = gap.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = `LogViewerScreenKt$LogFilesList$1$1$3$1$1`(onSecond, file, 1)
                        gap.updateRememberedValue(secondAction)
                    }
                    val secondCallback = secondAction as Function0<Unit>
                    val thirdChanged = gap.changed(onThird) or gap.changedInstance(file)
                    var thirdAction = gap.rememberedValue()
                    if (thirdChanged || thirdAction === empty) {
                        thirdAction = `LogViewerScreenKt$LogFilesList$1$1$3$1$1`(onThird, file, 2)
                        gap.updateRememberedValue(thirdAction)
                    }
                    val thirdCallback = thirdAction as Function0<Unit>
                    val fourthChanged = gap.changed(onFourth) or gap.changedInstance(file)
                    var fourthAction = gap.rememberedValue()
                    if (fourthChanged || fourthAction === empty) {
                        fourthAction = `LogViewerScreenKt$LogFilesList$1$1$3$1$1`(onFourth, file, 3)
                        gap.updateRememberedValue(fourthAction)
                    }
                    // The fourth wrapper is passed straight through after being remembered, with
                    // the same rebuild rule as the other three.
                    GuideText.LogFileItem(
                        file, firstCallback, secondCallback, thirdCallback,
                        fourthAction as Function0<Unit>, gap, 0
                    )
                    gap.end(false)
                } else {
                    gap.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val itemScope = scopeArg as LazyItemScopeImpl
                val index = (itemArg as Number).toInt()
                val composer = composerArg as Composer
                val flags = (flagsArg as Number).toInt()
                val info = `$inPredictiveBack$delegate` as ModelInfo
                val viewModel = `$saveableStateHolder` as ModelManagementViewModel
                var dirty: Int
                if ((flags and 6) == 0) {
                    dirty = flags or (if ((composer as GapComposer).changed(itemScope)) 4 else 2)
                } else {
                    dirty = flags
                }
                if ((flags and 0x30) == 0) {
                    dirty = dirty or (if ((composer as GapComposer).changed(index)) 32 else 16)
                }
                val needsExecute = (dirty and 0x93) != 146
                val forceFlag = dirty and 1
                val gap = composer as GapComposer
                if (gap.shouldExecute(forceFlag, needsExecute)) {
                    // The versions list is cast to `ArrayList`, so any other list type in
                    // `$transitionState` fails here with a cast error.
                    val version = (`$transitionState` as ArrayList<*>)[index] as ModelVersion
                    gap.startReplaceGroup(-566693106)
                    // A version card counts as selected when its version string equals the string
                    // in `$backStackEntry`; a null there matches only a null version.
                    val isSelected = version.version == (`$backStackEntry` as String?)
                    // The select action is rebuilt when the view model, model info or version
                    // instance changes.
                    val selectChanged = gap.changedInstance(viewModel) or gap.changedInstance(info) or
                        gap.changedInstance(version)
                    var selectAction = gap.rememberedValue()
                    if (selectChanged || selectAction === empty) {
                        selectAction = `MarketHubScreenKt$ModelDetailBody$3$1$8$1$1`(viewModel, info, version, 0)
                        gap.updateRememberedValue(selectAction)
                    }
                    val onSelect = selectAction as Function0<Unit>
                    // The item state is not remembered here; it is passed into a composable lambda
                    // created with `rememberComposableLambda` under a fixed key, which the card
                    // receives as its last content argument.
                    val itemState = `$visibleEntries$delegate` as ModelItemState
                    GuideText.ModelVersionCard(
                        version, isSelected, onSelect,
                        Thread_jvmKt.rememberComposableLambda(
                            -836070870,
                            `MarketHubScreenKt$ModelDetailBody$3$1$8$2`(itemState, version, viewModel, info, 0),
                            gap
                        ), gap, 3072
                    )
                    gap.end(false)
                } else {
                    gap.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val itemScope = scopeArg as LazyItemScopeImpl
                val index = (itemArg as Number).toInt()
                val composer = composerArg as Composer
                val flags = (flagsArg as Number).toInt()
                val context = `$backStackEntry` as Context
                var dirty: Int
                if ((flags and 6) == 0) {
                    dirty = flags or (if ((composer as GapComposer).changed(itemScope)) 4 else 2)
                } else {
                    dirty = flags
                }
                if ((flags and 0x30) == 0) {
                    dirty = dirty or (if ((composer as GapComposer).changed(index)) 32 else 16)
                }
                val needsExecute = (dirty and 0x93) != 146
                val forceFlag = dirty and 1
                val gap = composer as GapComposer
                if (gap.shouldExecute(forceFlag, needsExecute)) {
                    val entry = (`$transitionState` as List<*>)[index] as FileEntry
                    gap.startReplaceGroup(-1449643111)
                    // The open action depends on the entry and the context; the two states from
                    // the fields are captured when it is built but are not part of its keys.
                    val openChanged = gap.changedInstance(entry) or gap.changedInstance(context)
                    var openAction = gap.rememberedValue()
                    if (openChanged || openAction === empty) {
                        val firstState = `$inPredictiveBack$delegate` as MutableState<*>
                        val secondState = `$saveableStateHolder` as MutableState<*>
                        openAction = `PluginMarketTabKt$PluginsMarketTab$4$1$1$3$open$1$1`(
                            entry, context, firstState, secondState, 2
                        )
                        gap.updateRememberedValue(openAction)
                    }
                    val onOpen = openAction as Function0<Unit>
                    // Keyed on the entry alone, so a different state object in
                    // `$visibleEntries$delegate` does not rebuild this action until the entry
                    // changes.
                    val entryChanged = gap.changedInstance(entry)
                    var entryAction = gap.rememberedValue()
                    if (entryChanged || entryAction === empty) {
                        val state = `$visibleEntries$delegate` as MutableState<*>
                        entryAction = `Http2Connection$ReaderRunnable`(entry, state, 9)
                        gap.updateRememberedValue(entryAction)
                    }
                    val onEntryAction = entryAction as Function0<Unit>
                    // Built from the context and the entry; the trailing 10 differs from the 9
                    // above, so the same wrapper type yields two separate actions.
                    val contextChanged = gap.changedInstance(context) or gap.changedInstance(entry)
                    var contextAction = gap.rememberedValue()
                    if (contextChanged || contextAction === empty) {
                        contextAction = `Http2Connection$ReaderRunnable`(context, entry, 10)
                        gap.updateRememberedValue(contextAction)
                    }
                    RimeFileBrowserScreenKt.FileEntryRow(
                        entry, onOpen, onEntryAction, contextAction as Function0<Unit>, gap, 0
                    )
                    // A divider follows every file row, padded by 72 and tinted with the theme's
                    // outlineVariant colour read from `LocalColorScheme`.
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 72.0f, 0.0f, 0.0f, 0.0f, 14),
                        0.0f,
                        (gap.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outlineVariant,
                        gap, 6, 2
                    )
                    gap.end(false)
                } else {
                    gap.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val itemScope = scopeArg as LazyItemScopeImpl
                val index = (itemArg as Number).toInt()
                val composer = composerArg as Composer
                val flags = (flagsArg as Number).toInt()
                val viewModel = `$saveableStateHolder` as SchemaSettingsViewModel
                var dirty: Int
                if ((flags and 6) == 0) {
                    dirty = flags or (if ((composer as GapComposer).changed(itemScope)) 4 else 2)
                } else {
                    dirty = flags
                }
                if ((flags and 0x30) == 0) {
                    dirty = dirty or (if ((composer as GapComposer).changed(index)) 32 else 16)
                }
                val needsExecute = (dirty and 0x93) != 146
                val forceFlag = dirty and 1
                val gap = composer as GapComposer
                if (gap.shouldExecute(forceFlag, needsExecute)) {
                    val meta = (`$transitionState` as List<*>)[index] as SchemaMeta
                    gap.startReplaceGroup(-1509815491)
                    // The compiled check runs on every execution of this row, because it is not
                    // remembered; it uses the context in `$backStackEntry` and the schema id.
                    val schemaCompiled = SchemaManager.isSchemaCompiled(`$backStackEntry` as Context, meta.schemaId)
                    // Both view-model actions are keyed on the view model and the meta, and they
                    // differ only by the trailing 0 or 1.
                    val firstChanged = gap.changedInstance(viewModel) or gap.changedInstance(meta)
                    var firstAction = gap.rememberedValue()
                    if (firstChanged || firstAction === empty) {
                        firstAction = `SchemaSettingsScreenKt$SchemaSettingsContent$19$1$1$1$7$1$1`(viewModel, meta, 0)
                        gap.updateRememberedValue(firstAction)
                    }
                    val firstCallback = firstAction as Function0<Unit>
                    val secondChanged = gap.changedInstance(viewModel) or gap.changedInstance(meta)
                    var secondAction = gap.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = `SchemaSettingsScreenKt$SchemaSettingsContent$19$1$1$1$7$1$1`(viewModel, meta, 1)
                        gap.updateRememberedValue(secondAction)
                    }
                    val secondCallback = secondAction as Function0<Unit>
                    // The third action is keyed on the meta only; the state from
                    // `$inPredictiveBack$delegate` is captured when the action is built.
                    val metaChanged = gap.changedInstance(meta)
                    var metaAction = gap.rememberedValue()
                    if (metaChanged || metaAction === empty) {
                        val state = `$inPredictiveBack$delegate` as MutableState<*>
                        metaAction = `SchemaSettingsScreenKt$SchemaSettingsContent$19$1$1$1$5$3$1`(meta, state, 1)
                        gap.updateRememberedValue(metaAction)
                    }
                    // The row gets its index and the size of the full list in
                    // `$visibleEntries$delegate`, and `dirty and 0x70` forwards the index's change
                    // bits to it.
                    PluginEntries.SchemaToggleItem(
                        meta, false, schemaCompiled, false, firstCallback, secondCallback, false,
                        metaAction as Function0<Unit>, null, false, index,
                        (`$visibleEntries$delegate` as List<*>).size, null, gap, 3120,
                        dirty and 0x70, 10048
                    )
                    gap.end(false)
                } else {
                    gap.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Draws a settings group row from a `Pair` whose first value must be a `String`
                // and second a `Boolean`; any other types fail the casts below.
                val itemScope = scopeArg as LazyItemScopeImpl
                val index = (itemArg as Number).toInt()
                val composer = composerArg as Composer
                val flags = (flagsArg as Number).toInt()
                var dirty: Int
                if ((flags and 6) == 0) {
                    dirty = flags or (if ((composer as GapComposer).changed(itemScope)) 4 else 2)
                } else {
                    dirty = flags
                }
                if ((flags and 0x30) == 0) {
                    dirty = dirty or (if ((composer as GapComposer).changed(index)) 32 else 16)
                }
                val needsExecute = (dirty and 0x93) != 146
                val forceFlag = dirty and 1
                val gap = composer as GapComposer
                if (gap.shouldExecute(forceFlag, needsExecute)) {
                    val pair = (`$transitionState` as List<*>)[index] as Pair<*, *>
                    gap.startReplaceGroup(571365405)
                    val first = pair.first as String
                    val booleanValue = pair.second as Boolean
                    // The row count is read from the list in the items state's value, so a change
                    // to that state's value also changes the size passed to the row.
                    val size = ((`$inPredictiveBack$delegate` as MutableState<*>).value as List<*>).size
                    val scope = `$backStackEntry` as CoroutineScope
                    val state = `$saveableStateHolder` as MutableState<*>
                    val itemsState = `$inPredictiveBack$delegate` as MutableState<*>
                    val otherState = `$visibleEntries$delegate` as MutableState<*>
                    // The flag expression moves the index's change bits down into the first
                    // parameter's slot; for example dirty 18 gives 18 and 0x7e = 18, shifted by 3
                    // is 2, 2 and 0xe = 2, then or 0xc00 gives 0xc02.
                    PluginEntries.SettingsGroupRow(
                        index, size, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -575204069,
                            `T9SuppressionPanelKt$T9SuppressionPanel$2$1$3$1`(
                                state, itemsState, otherState, first, scope, booleanValue
                            ), gap
                        ), gap, (((dirty and 0x7e) shr 3) and 0xe) or 0xc00, 4
                    )
                    gap.end(false)
                } else {
                    gap.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
