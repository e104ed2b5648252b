/*
 * Packs several unrelated callbacks into one function object: a constructor stores up to seven
 * captured values in the slots `f$0` to `f$6` along with `$r8$classId`, and invoke casts those
 * slots back and runs the body that id picks. The bodies cover a navigation transition factory, a
 * preference-listener registration, lazy list item setup, two keyboard key handlers, clipboard pin
 * syncing, schema language selection, theme image placement and a throttled pairing-QR frame
 * analyzer. The same slot holds a different kind of value under each id, so a constructor and the
 * branch it feeds must agree on slot order. The fields are set once at construction, and nothing
 * in invoke reassigns them.
 */
@file:Suppress("UNCHECKED_CAST")

package androidx.navigation.compose

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.camera.camera2.impl.`CameraCallbackMap$$ExternalSyntheticLambda7`
import androidx.camera.core.ImageProxy
import androidx.collection.MutableObjectFloatMap
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import coil.intercept.`EngineInterceptor$intercept$2`
import com.google.zxing.RGBLuminanceSource
import com.melrorio.xime.MainActivityOnCreateLambda0015OnDispose1
import com.melrorio.xime.camera.CameraLuminance
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ClipboardPinWriterSet1
import com.melrorio.xime.clipboard.ClipboardPinWriterSpecialCoroutineExceptionHandler1
import com.melrorio.xime.clipboard.sync.PairingQrDecoder
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.ocr.OcrCameraPanelKtExternalSyntheticLambda26
import com.melrorio.xime.rime.MergedLetterInput
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.service.AsrInferenceClientStartAsr2
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.ui.caption.CaptionScreenKtExternalSyntheticLambda30
import com.melrorio.xime.ui.keyboard.CandidateBarKtExternalSyntheticLambda67
import com.melrorio.xime.ui.keyboard.HandwritingCandidateQueue
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.SymbolGridGeometry
import com.melrorio.xime.ui.keyboard.clearHandwriting
import com.melrorio.xime.ui.keyboard.closePreeditEditor
import com.melrorio.xime.ui.keyboard.confirmHandwriting
import com.melrorio.xime.ui.keyboard.editPreedit
import com.melrorio.xime.ui.keyboard.openPreeditEditor
import com.melrorio.xime.ui.settings.AboutScreenKtLicensesContentLambda1001ItemsDefault3
import com.melrorio.xime.ui.settings.PluginsSettingsScreenKtInstalledPluginsListLambda904ItemsDefault4
import com.melrorio.xime.ui.theme.ThemeImagePlacement
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.`FlowKt__ShareKt$launchSharing$1`
import kotlinx.coroutines.launch
import okio.Path

/**
 * One class backing several callbacks; the class id chosen by the constructor selects the body that [invoke] runs.
 */
class NavHostExternalSyntheticLambda12 : (Any?) -> Any? {
    /**
     * Picks the branch of invoke; ids 0 to 8 have their own branch and any other value, including
     * the 9 set by the scanner constructor, runs the frame-analysis branch.
     */
    @JvmField val `$r8$classId`: Int
    /**
     * Captured value whose type depends on `$r8$classId`; each branch casts it back to the type
     * its constructor stored, and a mismatch fails with ClassCastException at invoke time.
     */
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$6`: MutableState<*>
    /**
     * Branch 3 reads this slot as a MutableState, while branches 4 and 5 read it as a
     * MutableIntState and the frame analyzer reads it as a Ref.LongRef.
     */
    @JvmField val `f$4`: Any?
    @JvmField val `f$5`: Any?

    constructor(
        started: AtomicBoolean,
        executor: Executor,
        active: AtomicBoolean,
        busy: AtomicBoolean,
        lastScan: Ref.LongRef,
        scope: DisposableEffectScope,
        state: MutableState<*>,
        resultState: MutableState<*>
    ) {
        // Id 9 has no branch of its own, so this constructor always reaches the final else branch,
        // which analyzes ImageProxy frames.
        `$r8$classId` = 9
        `f$0` = started
        `f$1` = executor
        `f$2` = active
        `f$3` = busy
        `f$4` = lastScan
        // The scanner keeps the state in slot 6 and the result state in slot 5, matching what the
        // else branch reads.
        `f$6` = state
        `f$5` = resultState
    }

    /**
     * Builds the preedit key handler (id 5), which returns whether it consumed a key.
     */
    constructor(
        uiState: KeyboardUiState,
        sessionState: MutableState<*>,
        callbacks: KeyboardCallbacks,
        list: List<*>,
        state2: MutableState<*>,
        intState: MutableIntState,
        state4: MutableState<*>
    ) {
        `$r8$classId` = 5
        `f$0` = uiState
        `f$6` = sessionState
        `f$1` = callbacks
        `f$2` = list
        `f$3` = state2
        `f$4` = intState
        `f$5` = state4
    }

    /**
     * Generic form used for ids not fixed by a dedicated constructor; note the argument order puts
     * field6 third, yet it still lands in `f$6`.
     */
    constructor(
        field0: Any?,
        field1: Any?,
        field6: MutableState<*>,
        field2: Any?,
        field3: Any?,
        field4: MutableState<*>,
        field5: MutableState<*>,
        classId: Int
    ) {
        `$r8$classId` = classId
        `f$0` = field0
        `f$1` = field1
        `f$6` = field6
        `f$2` = field2
        `f$3` = field3
        `f$4` = field4
        `f$5` = field5
    }

    /**
     * Generic form whose third and fourth slots are functions, matching branch 0's transition
     * lambdas and branch 2's item callbacks.
     */
    constructor(
        field0: Any?,
        field1: Any?,
        field2: Function1<*, *>,
        field3: Function1<*, *>,
        field4: Any?,
        field5: Any?,
        field6: MutableState<*>,
        classId: Int
    ) {
        `$r8$classId` = classId
        `f$0` = field0
        `f$1` = field1
        `f$2` = field2
        `f$3` = field3
        `f$4` = field4
        `f$5` = field5
        `f$6` = field6
    }

    /**
     * Builds the pin-sync callback (id 6), which receives the full new set of pin keys.
     */
    constructor(
        previousPins: Set<*>,
        preferences: SharedPreferences,
        context: Context,
        textPinStates: MutableState<*>,
        imagePins: MutableState<*>,
        scope: CoroutineScope,
        pinJobs: MutableState<*>
    ) {
        `$r8$classId` = 6
        `f$0` = previousPins
        `f$1` = preferences
        `f$2` = context
        `f$6` = textPinStates
        `f$3` = imagePins
        `f$4` = scope
        `f$5` = pinJobs
    }

    /**
     * Builds the handwriting key dispatcher (id 4); the context is kept for confirming pending
     * handwriting.
     */
    constructor(
        callbacks: KeyboardCallbacks,
        queue: HandwritingCandidateQueue,
        model: KeyboardViewModel,
        uiState: KeyboardUiState,
        candidatesState: MutableState<*>,
        intState: MutableIntState,
        context: Context
    ) {
        `$r8$classId` = 4
        `f$0` = callbacks
        `f$1` = queue
        `f$2` = model
        `f$3` = uiState
        `f$6` = candidatesState
        `f$4` = intState
        `f$5` = context
    }

    /**
     * Builds the theme image placement callback (id 8), which launches its work on the captured
     * scope.
     */
    constructor(
        scope: CoroutineScope,
        context: Context,
        first: String,
        second: String,
        function: Function0<*>,
        state: MutableState<*>,
        state1: MutableState<*>
    ) {
        `$r8$classId` = 8
        `f$0` = scope
        `f$1` = context
        `f$2` = first
        `f$3` = second
        `f$4` = function
        `f$6` = state
        `f$5` = state1
    }

    /**
     * Dispatches on `$r8$classId`; the argument's expected type is also fixed by the id, for
     * example a transition scope for 0, a key string for 4 and 5, and an ImageProxy for the
     * scanner.
     */
    override fun invoke(argument: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> {
                val zIndices = `f$0` as MutableObjectFloatMap<String>
                val navigator = `f$1` as ComposeNavigator
                val enterTransition = `f$2` as (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition
                val exitTransition = `f$3` as (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition
                val sizeTransform = `f$4` as (AnimatedContentTransitionScope<NavBackStackEntry>) -> SizeTransform?
                val visibleEntries = `f$5` as State<List<NavBackStackEntry>>
                val popping = `f$6` as State<Boolean>
                val scope = argument as AnimatedContentTransitionScope<NavBackStackEntry>
                // Entries not in the visible list get no animation, because the else path pairs
                // EnterTransition.None with ExitTransition.None.
                if (visibleEntries.value.contains(scope.initialState)) {
                    val initialId = scope.initialState.id
                    // A back stack entry seen for the first time starts at z-index 0, so a first
                    // forward navigation gives the target 1 and a first pop gives it -1.
                    var zIndex = zIndices.getOrPut(initialId) { 0.0f }
                    // Forward navigation draws the target above the initial entry, pops draw it below.
                    if (scope.targetState.id != scope.initialState.id) {
                        if (!navigator.isPop.value && !popping.value) zIndex += 1.0f else zIndex -= 1.0f
                    }
                    // Storing the target's index makes chains accumulate: going forward from 1
                    // gives 2, and popping from there gives 1 again; a self-transition keeps the
                    // same value.
                    zIndices[scope.targetState.id] = zIndex
                    ContentTransform(enterTransition(scope), exitTransition(scope), zIndex, sizeTransform(scope))
                } else {
                    EnterTransition.None togetherWith ExitTransition.None
                }
            }
            1 -> {
                val preferences = `f$0` as SharedPreferences
                val context = `f$1` as Context
                val listener = CandidateBarKtExternalSyntheticLambda67(
                    context, preferences, `f$6`, `f$2` as MutableState<*>, `f$3` as MutableState<*>,
                    `f$4` as MutableState<*>, `f$5` as MutableState<*>
                )
                // The listener is registered at once, so preference changes start reaching the
                // seven captured states before this callback returns.
                preferences.registerOnSharedPreferenceChangeListener(listener)
                // The returned object gets the same preferences and listener instances that were
                // just registered.
                MainActivityOnCreateLambda0015OnDispose1(preferences, listener, 17)
            }
            2 -> {
                val list = `f$0` as List<*>
                val geometry = `f$1` as SymbolGridGeometry
                val function = `f$2` as Function1<*, *>
                val function1 = `f$3` as Function1<*, *>
                val coordinates = `f$4` as Array<LayoutCoordinates?>
                val function2 = `f$5` as Function0<*>
                val content = argument as LazyListIntervalContent
                val contentType = AboutScreenKtLicensesContentLambda1001ItemsDefault3(13, list)
                val itemContent = PluginsSettingsScreenKtInstalledPluginsListLambda904ItemsDefault4(
                    list, geometry, function, function1, coordinates, function2, `f$6`, 1
                )
                // The item count comes from the list size at this moment, and null keys mean items
                // are tracked by position only.
                content.items(list.size, null, contentType, ComposableLambdaImpl(802480018, true, itemContent))
                Unit
            }
            3 -> {
                val list = `f$0` as MutableList<String>
                val callbacks = `f$1` as KeyboardCallbacks
                val intState = `f$2` as MutableIntState
                val model = `f$3` as KeyboardViewModel
                val cursor = argument as Int?
                if (cursor != null) {
                    list.add("preedit_cursor:letters:$cursor")
                }
                openPreeditEditor(
                    callbacks, `f$6`, intState, list, model, `f$4` as MutableState<*>, `f$5` as MutableState<*>
                )
                Unit
            }
            4 -> {
                val callbacks = `f$0` as KeyboardCallbacks
                val onHandwritingExpand = callbacks.onHandwritingExpand
                val onCommitText = callbacks.onCommitText
                val onKeyPress = callbacks.onKeyPress
                val queue = `f$1` as HandwritingCandidateQueue
                val model = `f$2` as KeyboardViewModel
                val uiState = `f$3` as KeyboardUiState
                val candidatesState = `f$6`
                val intState = `f$4` as MutableIntState
                val context = `f$5` as Context
                val key = argument as String
                // Editing keys act on pending handwriting strokes first and fall back to ordinary
                // key presses only when nothing is pending; other keys confirm pending handwriting
                // before acting.
                when (key) {
                    "undo_clear" -> if (queue.pending.size == 0) {
                        onKeyPress("undo_clear", false)
                    }
                    "delete" -> {
                        val pending = queue.pending
                        if (pending.size > 0) {
                            // Clearing the preview and recomputing phrases from the shortened
                            // pending list keeps candidates in step; writing queue.candidates into
                            // the state is what makes the UI refresh.
                            queue.previewPhrases = null
                            if (!pending.isEmpty()) {
                                pending.removeLast()
                            }
                            queue.phrases = HandwritingCandidateQueue.phrasesOf(queue.pending)
                            (candidatesState as MutableState<Any?>).value = queue.candidates
                        } else {
                            onKeyPress("delete", false)
                        }
                    }
                    "expand" -> onHandwritingExpand?.invoke(true)
                    "clear_all", "clear_composition" -> if (queue.pending.size > 0) {
                        clearHandwriting(queue, candidatesState, intState)
                    } else {
                        onKeyPress(key, false)
                    }
                    "ime_switch" -> {
                        // Handwriting is discarded, not committed, before the keyboard switches or
                        // a panel or overlay opens.
                        clearHandwriting(queue, candidatesState, intState)
                        onKeyPress("ime_switch", false)
                    }
                    "number" -> {
                        clearHandwriting(queue, candidatesState, intState)
                        model.enterPanel(PanelType.NUMBER)
                    }
                    "symbol" -> {
                        clearHandwriting(queue, candidatesState, intState)
                        model.showOverlay(OverlayRoute.Symbol)
                    }
                    "collapse" -> onHandwritingExpand?.invoke(false)
                    "enter" -> {
                        // Pending strokes are committed first so the enter press applies after the
                        // recognized text.
                        confirmHandwriting(queue, callbacks, context, candidatesState, intState)
                        onKeyPress("enter", false)
                    }
                    "space" -> if (queue.pending.size > 0) {
                        confirmHandwriting(queue, callbacks, context, candidatesState, intState)
                        // In English, confirming pending handwriting with space also adds a space
                        // after the word; in other languages, space only confirms.
                        if (uiState.inputProfile.language == InputLanguage.ENGLISH && onCommitText != null) {
                            onCommitText(" ")
                        }
                    } else {
                        onCommitText?.invoke(" ")
                    }
                    else -> {
                        // Any other key commits pending handwriting and then inserts the key text
                        // itself, so a key "a" with pending strokes produces the confirmed text
                        // followed by "a".
                        confirmHandwriting(queue, callbacks, context, candidatesState, intState)
                        onCommitText?.invoke(key)
                    }
                }
                Unit
            }
            5 -> {
                val uiState = `f$0` as KeyboardUiState
                val sessionState = `f$6`
                val callbacks = `f$1` as KeyboardCallbacks
                val list = `f$2` as MutableList<String>
                val state2 = `f$3` as MutableState<*>
                val intState = `f$4` as MutableIntState
                val state4 = `f$5` as MutableState<*>
                val key = argument as String
                val session = sessionState.value as PinyinEditSession?
                val isT9 = session != null && session.isT9()
                // Stroke-code editing applies only when the profile allows it and the session is
                // not T9.
                val editableStrokeCode = !isT9 && uiState.inputProfile.capabilities.editableStrokeCode
                var handled = true
                if (key.startsWith("preedit_cursor:")) {
                    editPreedit(callbacks, sessionState, state2, intState, key)
                } else if (editableStrokeCode && (key == "word_separator" || key == "*")) {
                    // With stroke-code editing, "word_separator" is turned into an apostrophe and
                    // "*" passes unchanged.
                    editPreedit(callbacks, sessionState, state2, intState, if (key == "*") "*" else "'")
                } else if (key != "delete" && key != "'") {
                    if (key.length == 1) {
                        // Single letters are compared case-insensitively, so "Q" and "q" both edit
                        // the preedit; the early return true leaves invoke directly.
                        val lowerCase = key[0].lowercaseChar()
                        if (lowerCase in 'a'..'z') {
                            editPreedit(callbacks, sessionState, state2, intState, key)
                            return true
                        }
                        // Digits 1 to 9 edit the preedit only in T9 sessions; "0" and other digits
                        // fall through to the group check.
                        if (isT9) {
                            val digit = key[0]
                            if (digit in '1'..'9') {
                                editPreedit(callbacks, sessionState, state2, intState, key)
                                return true
                            }
                        }
                    }
                    // Letter-group keys count only on the MERGED14 layout outside ASCII mode; any
                    // other unknown key closes the editor and yields false so the caller processes
                    // the key itself.
                    if (!MergedLetterInput.isGroup(
                            key,
                            uiState.inputProfile.layout == InputLayout.MERGED14 && !uiState.isAsciiMode
                        )
                    ) {
                        closePreeditEditor(callbacks, list, sessionState, state2, state4, intState)
                        handled = false
                    } else {
                        editPreedit(callbacks, sessionState, state2, intState, key)
                    }
                } else {
                    // Reached for "delete" and "'", which always go to the editor.
                    editPreedit(callbacks, sessionState, state2, intState, key)
                }
                handled
            }
            6 -> {
                val previousPins = `f$0` as Set<String>
                val preferences = `f$1` as SharedPreferences
                val context = `f$2` as Context
                val textPinStates = `f$6` as MutableState<Map<Long, Boolean>>
                val imagePins = `f$3` as MutableState<Set<String>>
                val scope = `f$4` as CoroutineScope
                val pinJobs = `f$5` as MutableState<Map<Long, Job>>
                val pins = argument as Set<String>
                // Text pins added or removed since the previous set, keyed by clip id.
                val changedTextPins = ((previousPins - pins) + (pins - previousPins)).mapNotNull { key ->
                    val id = (if (key.startsWith("text:")) key else null)?.removePrefix("text:")?.toLongOrNull()
                    if (id != null) id to pins.contains(key) else null
                }.toMap()
                // Changed ids overwrite earlier entries in the map, and ids that did not change
                // keep their current value.
                textPinStates.value = textPinStates.value + changedTextPins
                // Image pins are replaced wholesale by the image: keys of the new set, in
                // iteration order.
                imagePins.value = pins.filterTo(LinkedHashSet()) { it.startsWith("image:") }
                // The stored set is read and rewritten under a lock on the preferences object, so
                // callers that lock the same object cannot interleave their read-modify-write.
                synchronized(preferences) {
                    val stored = preferences.getStringSet("pins", emptySet()) ?: emptySet()
                    val storedTextPins = stored.filterTo(LinkedHashSet()) { it.startsWith("text:") }
                    // Only image pins come from the new set; the text: entries already stored are
                    // kept as they were, leaving text pins to the per-id writer jobs.
                    preferences.edit().putStringSet("pins", imagePins.value + storedTextPins).apply()
                }
                val clipboardManager = ClipboardManager.getInstance(context)
                for ((id, pinned) in changedTextPins) {
                    val clipboardPinWriter = clipboardManager.clipboardPinWriter
                    // Each changed pin gets its own job on the writer's scope with its exception
                    // handler, so one failing write does not cancel the others.
                    val job = (clipboardPinWriter.url as CoroutineScope).launch(
                        clipboardPinWriter.tags as ClipboardPinWriterSpecialCoroutineExceptionHandler1,
                        block = ClipboardPinWriterSet1(clipboardPinWriter, id, pinned, null)
                    )
                    // Adding the pair replaces any job already recorded for that id, so only the
                    // newest job per id stays reachable here.
                    pinJobs.value = pinJobs.value + (id to job)
                    // The follow-up coroutine receives the job, the id and both states, and runs
                    // on the caller's scope rather than the writer's.
                    scope.launch(block = AsrInferenceClientStartAsr2(job, id, context, pinJobs, textPinStates, null))
                }
                Unit
            }
            7 -> {
                val model = `f$0` as SchemaSettingsViewModel
                val meta = `f$1` as SchemaMeta
                val context = `f$2` as Context
                val language = argument as InputLanguage
                (`f$6` as MutableState<Any?>).value = null
                val schemaId = meta.schemaId
                val callback = CaptionScreenKtExternalSyntheticLambda30(
                    context, language, `f$3` as MutableState<*>, `f$4` as MutableState<*>, `f$5` as MutableState<*>, 10
                )
                // Launching in viewModelScope ties the work to the view model, so clearing the
                // view model cancels it.
                model.viewModelScope.launch(
                    block = `FlowKt__ShareKt$launchSharing$1`(model, callback, schemaId, language, null, 24)
                )
                Unit
            }
            8 -> {
                val scope = `f$0` as CoroutineScope
                val context = `f$1` as Context
                val first = `f$2` as String
                val second = `f$3` as String
                val function = `f$4` as Function0<*>
                val placement = argument as ThemeImagePlacement
                // The work runs on the captured scope, so cancelling that scope also cancels an
                // in-flight placement update.
                scope.launch(
                    block = `EngineInterceptor$intercept$2`(
                        context, first, second, placement, function, `f$6`, `f$5` as MutableState<*>, null, 15
                    )
                )
                Unit
            }
            else -> {
                val started = `f$0` as AtomicBoolean
                val executor = `f$1` as Executor
                val active = `f$2` as AtomicBoolean
                val busy = `f$3` as AtomicBoolean
                val lastScan = `f$4` as Ref.LongRef
                val resultState = `f$5` as MutableState<*>
                val image = argument as ImageProxy
                // compareAndSet lets only the first analyzed frame schedule the startup task, even
                // if frames arrive on several threads.
                if (started.compareAndSet(false, true)) {
                    executor.execute(OcrCameraPanelKtExternalSyntheticLambda26(active, `f$6`, 1))
                }
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // Scan at most once every 150 ms while active and not busy.
                if (active.get() && !busy.get() && elapsedRealtime - lastScan.element >= 150L) {
                    lastScan.element = elapsedRealtime
                    // Any exception from reading the plane or decoding becomes null, so a bad
                    // frame is skipped silently and analysis continues.
                    val result = runCatching {
                        val cropRect = image.cropRect
                        // Only the first plane is read, limited to the image's crop rectangle by
                        // its left, top, width and height.
                        val plane = image.planes[0]
                        val luminance: CameraLuminance = Path.Companion.`read$default`(
                            plane.buffer, plane.rowStride, plane.pixelStride,
                            cropRect.left, cropRect.top, cropRect.width(), cropRect.height()
                        )
                        val bytes = luminance.bytes
                        val width = luminance.width
                        val height = luminance.height
                        PairingQrDecoder.scan(RGBLuminanceSource(width, height, bytes, width, height))
                    }.getOrNull()
                    // A decoded result is passed to the executor along with the active flag and
                    // result state instead of being written from the analysis thread.
                    if (result != null) {
                        executor.execute(`CameraCallbackMap$$ExternalSyntheticLambda7`(active, result, resultState, 16))
                    }
                }
                Unit
            }
        }
    }
}
