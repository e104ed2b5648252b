/*
 * Bundles several unrelated callbacks into one Function1, where the branch number given at
 * construction decides which block invoke runs on its argument. Each constructor puts its
 * arguments into slot0 to slot5 in a fixed order, and the branch then casts those slots back to
 * concrete types, so a constructor and its branch must agree on which slot holds what. The
 * branches do different jobs: setting up disposable effects and returning a result object (0, 2,
 * 10), placing box children (1), closing a menu and forwarding text (3), filling lazy lists (4, 6,
 * 9), starting coroutines (5 and the fallback), forwarding a toggle (7) and starting a drag (8).
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxMeasurePolicy
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.material3.`SliderDefaults$$ExternalSyntheticLambda3`
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$2$1$invoke$$inlined$onDispose$1`
import androidx.core.provider.`CallbackWrapper$1`
import androidx.navigation.compose.`NavHostKt$NavHost$32`
import com.melrorio.xime.ui.keyboard.ContinuationCallback
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardManager1
import com.melrorio.xime.ocr.OcrCameraPanelKtExternalSyntheticLambda11
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.caption.CaptionScreenKtExternalSyntheticLambda30
import com.melrorio.xime.ui.menubar.DragOrderState
import com.melrorio.xime.ui.settings.ComposableSingletonsSettingsSearchKt
import com.melrorio.xime.ui.settings.DoublePinyinSettingsScreenKt
import com.melrorio.xime.ui.settings.GlidePracticeKtGlideContributeScreen3_1
import com.melrorio.xime.ui.settings.ItemsDefinition
import com.melrorio.xime.ui.settings.LogViewerScreenKtExternalSyntheticLambda23
import com.melrorio.xime.ui.settings.MarketHubScreenKtSchemeDetailBodyLambda1_0ItemsDefault4
import com.melrorio.xime.ui.settings.ModelItemsDefinition
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.PluginsSettingsScreenKtInstalledPluginsListLambda9_0ItemsDefault4
import com.melrorio.xime.ui.settings.SideSymbolEditorKtSideSymbolEditor2_1_1
import com.melrorio.xime.ui.settings.SideSymbolEditorKtSideSymbolEditorLambda19_0Inlined1
import com.melrorio.xime.update.AppUpdaterExternalSyntheticLambda0
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.PluginsSettingsViewModel
import com.melrorio.xime.viewmodel.PluginsUiState
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt

// Shared lambda class; classId selects which captured block runs in invoke.
class KeyboardViewLambda74 private constructor(
    private val classId: Int,
    private val slot0: Any?,
    private val slot1: Any?,
    private val slot2: Any?,
    private val slot3: Any?,
    private val slot4: Any?,
    private val slot5: Any?
) : Function1<Any?, Any?> {

    /**
     * Builds branch 9 and reorders its arguments: the UI state goes to slot0, the retry function
     * to slot1, the view model to slot2, the Context to slot3 and the two remaining functions to
     * slot4 and slot5, which is the layout branch 9 reads.
     */
    constructor(context: Context, state: MutableState<*>, function: () -> Unit, model: PluginsSettingsViewModel, function1: (Any?) -> Unit, function2: () -> Unit) : this(9, state, function, model, context, function1, function2)
    /**
     * Builds branch 3. The first parameter lands in slot4 and the callback holder state5 lands in
     * slot5, so branch 3 passes the first parameter first to languageKeyButtonCloseMenu.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>) : this(3, state1, state2, state3, state4, state, state5)
    /**
     * The caller picks the branch, and the Context always lands in slot3, which is where every
     * branch that needs a Context reads it. value0 to value4 fill slots 0, 1, 2, 4 and 5 in that
     * order.
     */
    constructor(value0: Any?, context: Context, value1: Any?, value2: Any?, value3: Any?, value4: Any?, id: Int) : this(id, value0, value1, value2, context, value3, value4)
    /**
     * The caller picks the branch. value0 lands in slot0, the first MutableState lands in slot4,
     * and state1 to state4 fill slots 1, 2, 3 and 5.
     */
    constructor(value0: Any?, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, id: Int) : this(id, value0, state1, state2, state3, state, state4)
    /**
     * Stores the six values in slot order with no reordering, so the caller must already pass them
     * in the layout the chosen branch expects.
     */
    constructor(value0: Any?, value1: Any?, value2: Any?, value3: Any?, value4: Any?, value5: Any?, id: Int) : this(id, value0, value1, value2, value3, value4, value5)
    /**
     * Builds branch 4 and swaps two states: state1 goes to slot4 and state2 to slot3. Branch 4
     * therefore passes state2, and not state1, to the "add" row.
     */
    constructor(list: ArrayList<*>, state: DragOrderState, store: ClipboardGroupStore, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) : this(4, list, state, store, state2, state1, state3)
    /**
     * Builds branch 7. The String goes to slot2 and the Context to slot3, which keeps Context in
     * the same slot it has for the other branches.
     */
    constructor(function: (Any?, Any?) -> Unit, coroutineScope: CoroutineScope, state: MutableState<*>, context: Context, str: String, state1: MutableState<*>) : this(7, function, coroutineScope, str, context, state, state1)
    /**
     * The caller picks the branch, and `install` lands in slot1. Branch 5 casts that slot to
     * String and the fallback branch casts it to AtomicBoolean, so the argument passed must match
     * the branch chosen.
     */
    constructor(coroutineScope: CoroutineScope, state: MutableState<*>, context: Context, install: Serializable, state1: MutableState<*>, state2: MutableState<*>, id: Int) : this(id, coroutineScope, install, state1, context, state, state2)

    /**
     * Dispatches on classId and unchecked-casts the argument to the type the branch expects. A
     * mismatched argument or slot throws ClassCastException. Most branches return Unit, while the
     * effect branches return an object that the effect scope receives.
     */
    override fun invoke(obj: Any?): Any? {
        when (classId) {
            0 -> {
                val keyboardViewModel = slot0 as KeyboardViewModel
                val handwritingCandidateQueue = slot1 as HandwritingCandidateQueue
                val keyboardCallbacks = slot2 as KeyboardCallbacks
                val context = slot3 as Context
                val state: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val intState: MutableIntState = slot5 as MutableIntState
                val scope: DisposableEffectScope = obj as DisposableEffectScope
                // Installs a new confirmPendingHandwriting handler on the view model, replacing
                // any earlier one. The handler captures the queue, callbacks, Context and both
                // states, so it reads their live values when it is called and not the values at
                // install time.
                keyboardViewModel.confirmPendingHandwriting = CaptionScreenKtExternalSyntheticLambda30(handwritingCandidateQueue, keyboardCallbacks, context, state, intState, 3)
                // Returns an object built from the same view model with code 21, which is what the
                // effect hands back when it is set up.
                return `AndroidPopup_androidKt$Popup$2$1$invoke$$inlined$onDispose$1`(21, keyboardViewModel)
            }
            1 -> {
                val placeables: Array<Placeable> = slot0 as Array<Placeable>
                val measurables: List<Measurable> = slot1 as List<Measurable>
                val measureScope: MeasureScope = slot2 as MeasureScope
                val intRef: Ref.IntRef = slot3 as Ref.IntRef
                val intRef2: Ref.IntRef = slot4 as Ref.IntRef
                val boxMeasurePolicy: BoxMeasurePolicy = slot5 as BoxMeasurePolicy
                val placementScope: Placeable.PlacementScope = obj as Placeable.PlacementScope
                // i indexes measurables and placeableIndex indexes placeables. Both start at 0 and
                // rise together, so child k is always placed using placeable k and measurable k.
                // For example, three placeables give calls with (p0,m0), (p1,m1) and (p2,m2).
                // measurables needs at least placeables.size entries, or the loop throws
                // IndexOutOfBoundsException.
                var i: Int = 0
                val length: Int = placeables.size
                var placeableIndex: Int = 0
                while (i < length) {
                    // The two IntRef elements and the policy's alignment are read fresh on every
                    // call, so all children are placed using whatever those refs hold when
                    // placement runs.
                    BoxKt.`_access$placeInBox`(placementScope, placeables[placeableIndex], measurables[i], measureScope.layoutDirection, intRef.element, intRef2.element, boxMeasurePolicy.alignment)
                    i++
                    placeableIndex++
                }
                return Unit
            }
            2 -> {
                val view: View = slot0 as View
                val state2: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val state3: MutableState<Boolean> = slot1 as MutableState<Boolean>
                val state4: MutableState<Float> = slot2 as MutableState<Float>
                val state5: MutableState<Float> = slot3 as MutableState<Float>
                val state6: MutableState<Float> = slot5 as MutableState<Float>
                val scope: DisposableEffectScope = obj as DisposableEffectScope
                // When state2 is false, nothing is scheduled or watched, and the effect gets a
                // fixed object with code 2 instead.
                if (!state2.value) {
                    return KeyboardLayoutKtKeyboardLayoutLambda5_0Inlined1(2)
                }
                // The lambda captures all five states, so whichever route below fires later sees
                // their current values.
                val lambda: Function0<Unit> =
                    LanguageKeyButtonKtExternalSyntheticLambda7(
                        state2,
                        state3,
                        state4,
                        state5,
                        state6,
                        0
                    )
                // Chooses one of two routes by the platform flag. With the flag set, the
                // visibility watcher takes the lambda. Without it, a Runnable wrapping view and
                // lambda is posted on the view with a 200 ms delay. Either route's result is then
                // wrapped with code 0 before it is returned.
                return if (AndroidPlatform.windowVisibilityListener) {
                    WindowVisibilityListenerApi34.watch(view, lambda)
                } else {
                    val runnable: Runnable =
                        `CallbackWrapper$1`(
                            view,
                            lambda,
                            7
                        )
                    view.postDelayed(runnable, 200L)
                    // Returns the view together with the exact Runnable instance that was posted,
                    // so both stay reachable from the effect's result.
                    MenuBarKtExternalSyntheticLambda9(view, runnable, 24)
                }.let { LanguageKeyButtonKtLanguageKeyButtonLambda38_0Inlined2(0, it) }
            }
            3 -> {
                val state7: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val state8: MutableState<Boolean> = slot0 as MutableState<Boolean>
                val state9: MutableState<Boolean> = slot1 as MutableState<Boolean>
                val state10: MutableState<Boolean> = slot2 as MutableState<Boolean>
                val state11: MutableState<Boolean> = slot3 as MutableState<Boolean>
                val state12: MutableState<((String) -> Unit)?> = slot5 as MutableState<((String) -> Unit)?>
                val text: String = obj as String
                // The menu is closed before the text is forwarded, so the callback runs with the
                // menu already closed. If state12 holds null, only the close happens. For example,
                // "ab" closes the menu and then calls the stored function with "ab".
                languageKeyButtonCloseMenu(state7, state8, state9, state10, state11)
                state12.value?.invoke(text)
                return Unit
            }
            4 -> {
                val arrayList: ArrayList<Any?> = slot0 as ArrayList<Any?>
                val dragOrderState: DragOrderState = slot1 as DragOrderState
                val clipboardGroupStore: ClipboardGroupStore = slot2 as ClipboardGroupStore
                val state13: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val state14: MutableState<Boolean> = slot3 as MutableState<Boolean>
                val state15: MutableState<String?> = slot5 as MutableState<String?>
                val content: LazyListIntervalContent = obj as LazyListIntervalContent
                // Builds the list in a fixed order: a "heading" row, one row per group entry, an
                // "add" row and a "note" row. The fixed keys keep the static rows distinct from
                // the keyed group rows.
                LazyListIntervalContent.`item$default`(content, "heading", DoublePinyinSettingsScreenKt.`lambda$1282176373`, 2)
                val keyFactory = CandidatePageKtExternalSyntheticLambda39(13)
                val size = arrayList.size
                // Row keys come from the key factory applied to the entries of arrayList, which
                // gives each row a stable identity while it is reordered by drag.
                val keys = ContinuationCallback(keyFactory, arrayList, 13)
                val contentTypes = ModelItemsDefinition(arrayList, 1)
                val itemContent = MarketHubScreenKtSchemeDetailBodyLambda1_0ItemsDefault4(arrayList, dragOrderState, clipboardGroupStore, state13, state14, state15, 1)
                // The row count is the size read just above. A change to arrayList shows up only
                // when this builder runs again.
                content.items(size, keys, contentTypes, ComposableLambdaImpl(itemContent, true, 2039820996))
                // The "add" row captures only state14, which is the state the constructor received
                // as state2.
                val addItem = OcrCameraPanelKtExternalSyntheticLambda11(state14, 6)
                LazyListIntervalContent.`item$default`(content, "add", ComposableLambdaImpl(addItem, true, -1566635540), 2)
                LazyListIntervalContent.`item$default`(content, "note", DoublePinyinSettingsScreenKt.`_lambda$_522847571`, 2)
                return Unit
            }
            5 -> {
                val coroutineScope: CoroutineScope = slot0 as CoroutineScope
                val state16: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val context: Context = slot3 as Context
                val uri: String = slot1 as String
                val state17: MutableState<String?> = slot2 as MutableState<String?>
                val state18: MutableState<String?> = slot5 as MutableState<String?>
                val hasMic: Boolean = obj as Boolean
                // Sets state16 to true before the coroutine is launched, so the change is visible
                // right away. The same state is also passed into the launched block.
                DoublePinyinSettingsScreenKt.`DoublePinyinSettingsContent$lambda$17`(state16, true)
                // The launch is fire-and-forget on the given scope. This branch returns Unit
                // without waiting for it, and the Boolean argument is passed through as hasMic.
                JobKt.`launch$default`(coroutineScope, null, 0, GlidePracticeKtGlideContributeScreen3_1(context, uri, hasMic, state17, state18, state16, null), 3)
                return Unit
            }
            6 -> {
                val list: List<Any?> = slot0 as List<Any?>
                val context: Context = slot3 as Context
                val function1: (Any?) -> Unit = slot1 as (Any?) -> Unit
                val function12: (Any?) -> Unit = slot2 as (Any?) -> Unit
                val function13: (Any?) -> Unit = slot4 as (Any?) -> Unit
                val function14: (Any?) -> Unit = slot5 as (Any?) -> Unit
                val content: LazyListIntervalContent = obj as LazyListIntervalContent
                // A non-empty list gets a header item, one row per entry and a footer built with
                // code 15. An empty list gets a single item built with code 0 instead. No row keys
                // are given, so rows are identified by position.
                if (!list.isEmpty()) {
                    LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(`SliderDefaults$$ExternalSyntheticLambda3`(21, list), true, 964304584), 3)
                    content.items(list.size, null, ItemsDefinition(0, list), ComposableLambdaImpl(`NavHostKt$NavHost$32`(list, function1, function12, function13, function14, 1), true, 802480018))
                    LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(LogViewerScreenKtExternalSyntheticLambda23(context, 15), true, 1618696753), 3)
                    return Unit
                }
                LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(LogViewerScreenKtExternalSyntheticLambda23(context, 0), true, 322371505), 3)
                return Unit
            }
            7 -> {
                val function2: (Any?, Any?) -> Unit = slot0 as (Any?, Any?) -> Unit
                val coroutineScope: CoroutineScope = slot1 as CoroutineScope
                val state19: MutableState<Boolean> = slot4 as MutableState<Boolean>
                val context: Context = slot3 as Context
                val str2: String = slot2 as String
                val state20: MutableState<String?> = slot5 as MutableState<String?>
                val checked: Boolean = obj as Boolean
                // Nothing is launched here. The checked value and a newly built lambda over the
                // scope, state, Context, string and second state are handed to function2, which
                // receives both.
                function2.invoke(checked, KeyboardViewKtExternalSyntheticLambda94(checked, coroutineScope, state19, context, str2, state20))
                return Unit
            }
            8 -> {
                val position: PluginEntries.Entry = slot0 as PluginEntries.Entry
                val state21: State<PluginEntries.Entry?> = slot4 as State<PluginEntries.Entry?>
                val state22: State<List<Any?>> = slot1 as State<List<Any?>>
                val state23: MutableState<List<Any?>> = slot2 as MutableState<List<Any?>>
                val state24: MutableState<Any?> = slot3 as MutableState<Any?>
                val state25: ParcelableSnapshotMutableFloatState = slot5 as ParcelableSnapshotMutableFloatState
                val offset: Offset = obj as Offset
                // A drag starts only when no entry is already held. It snapshots the current list
                // into the editable list, records the entry's uid and resets the float state to 0,
                // so a second drag that begins while one is active changes nothing.
                if (state21.value == null) {
                    state23.value = state22.value
                    state24.value = position.uid
                    state25.floatValue = 0.0f
                }
                return Unit
            }
            9 -> {
                val context: Context = slot3 as Context
                val currentPluginsUiState: State<PluginsUiState> = slot0 as State<PluginsUiState>
                val function: () -> Unit = slot1 as () -> Unit
                val pluginsSettingsViewModel: PluginsSettingsViewModel = slot2 as PluginsSettingsViewModel
                val function15: (Any?) -> Unit = slot4 as (Any?) -> Unit
                val function16: () -> Unit = slot5 as () -> Unit
                val content: LazyListIntervalContent = obj as LazyListIntervalContent
                // The checks run in order, and only the first one that matches adds items:
                // loading, then error, then empty, then the list. For example, a state that is
                // loading and also has errorMsg set shows only the loading item.
                if (currentPluginsUiState.value.isLoading) {
                    LazyListIntervalContent.`item$default`(content, null, ComposableSingletonsSettingsSearchKt.`lambda$1196875306`, 3)
                } else if (currentPluginsUiState.value.errorMsg != null) {
                    LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(`SliderDefaults$$ExternalSyntheticLambda3`(26, currentPluginsUiState), true, 1018259219), 3)
                } else if (currentPluginsUiState.value.extensions.isEmpty()) {
                    LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(`ClickableKt$$ExternalSyntheticLambda1`(10, function), true, 2065131214), 3)
                } else {
                    // Both plugin ids are read from preferences each time this builder runs and
                    // handed to every row, so rows compare against the values current at build
                    // time.
                    val sttOnlinePluginId = SettingsPreferences.getSttOnlinePluginId(context)
                    val clipboardSyncPluginId = SettingsPreferences.getClipboardSyncPluginId(context)
                    val extensions: List<PluginEntries.Entry> = currentPluginsUiState.value.extensions
                    val keyFactory: Function1<PluginEntries.Entry, Any> = AppUpdaterExternalSyntheticLambda0(7)
                    // Each row's key comes from the key factory applied to its entry, and the
                    // content type comes from the same extensions list.
                    content.items(
                        extensions.size,
                        ItemsDefinition(keyFactory, extensions, 8),
                        ItemsDefinition(9, extensions),
                        ComposableLambdaImpl(PluginsSettingsScreenKtInstalledPluginsListLambda9_0ItemsDefault4(extensions, pluginsSettingsViewModel, function15, sttOnlinePluginId, clipboardSyncPluginId, function16, currentPluginsUiState, 0), true, 802480018)
                    )
                }
                return Unit
            }
            10 -> {
                val function3: (Any?) -> Unit = slot0 as (Any?) -> Unit
                val context: Context = slot3 as Context
                val keyboardInputPreferences: KeyboardInputPreferences = slot1 as KeyboardInputPreferences
                val list: List<Any?> = slot2 as List<Any?>
                val state26: MutableState<*> = slot4 as MutableState<*>
                val state27: MutableState<*> = slot5 as MutableState<*>
                val scope: DisposableEffectScope = obj as DisposableEffectScope
                // function3 is called right away with an object built from the Context, the
                // preferences, the list and both states. The returned object wraps the same
                // function3 with code 0, for the effect scope to keep.
                function3.invoke(SideSymbolEditorKtSideSymbolEditor2_1_1(context, keyboardInputPreferences, list, state26, state27))
                return SideSymbolEditorKtSideSymbolEditorLambda19_0Inlined1(0, function3)
            }
            else -> {
                val coroutineScope2: CoroutineScope = slot0 as CoroutineScope
                val state28: MutableState<String?> = slot4 as MutableState<String?>
                val context: Context = slot3 as Context
                val atomicBoolean: AtomicBoolean = slot1 as AtomicBoolean
                val state29: MutableState<String?> = slot2 as MutableState<String?>
                val state30: MutableState<String?> = slot5 as MutableState<String?>
                // A null Uri returns Unit without launching anything.
                val uri: Uri? = obj as Uri?
                if (uri != null) {
                    // The launched block gets the AtomicBoolean and all three string states, so
                    // any state it changes is the same instance the caller holds.
                    JobKt.`launch$default`(coroutineScope2, null, 0, ClipboardManager1(state28, context, uri, atomicBoolean, state29, state30, null, 21), 3)
                }
                return Unit
            }
        }
    }
}
