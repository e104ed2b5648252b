// Several actions below read Compose and Navigation internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.rime

import android.content.ClipData
import android.content.Context
import android.media.AudioDeviceInfo
import android.os.PowerManager
import android.view.inputmethod.InputConnection

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.runtime.GapRememberObserverHolder
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.composer.gapbuffer.SlotTableKt
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.compose.runtime.tooling.ObjectLocation
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.compose.DialogNavigator

import coil.decode.`BitmapFactoryDecoder$$ExternalSyntheticLambda0`
import coil.network.RealNetworkObserver
import coil.size.Dimension

import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.sync.WindowsSecureTransport
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuidePlanner
import com.melrorio.xime.ocr.OcrTableLayout
import com.melrorio.xime.ocr.OcrTableMode
import com.melrorio.xime.plugin.core.api.ClipboardProfile
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntimeWsListener
import com.melrorio.xime.plugin.core.lua.PluginEvent
import com.melrorio.xime.runtime.adaptation.CpuBenchmarkRunner
import com.melrorio.xime.service.AsrInferenceService
import com.melrorio.xime.service.ImeDistanceBackspace
import com.melrorio.xime.service.ImeKeyRouter
import com.melrorio.xime.service.InputPrivacy
import com.melrorio.xime.service.InputUIState
import com.melrorio.xime.service.KeyboardEdgeExclusion
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.CaptionDictationArbiter
import com.melrorio.xime.speech.ResidentSession
import com.melrorio.xime.speech.ResidentSpeechSessionOwner
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.speech.SpeechRecognitionManager
import com.melrorio.xime.ui.keyboard.DeleteDragSession

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import okhttp3.internal.ws.`RealWebSocket$$ExternalSyntheticLambda1`

import org.luaj.vm2.LuaTable

/** A deferred action over two captured values; [classId] selects which action runs. */
class RimeEngineExternalSyntheticLambda3(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val classId: Int,
) : Function0<Any?> {

    /**
     * Selects action 20 and swaps the argument order, so the engine becomes [first] and the ref
     * becomes [second], matching the casts in that branch.
     */
    constructor(ref: Ref.ObjectRef<*>, engine: RimeEngine) : this(engine, ref, 20)

    /**
     * Selects action 2 with the navigator state as [first] and the entry as [second]; the flag
     * argument is accepted but not stored or used.
     */
    constructor(
        state: NavController.NavControllerNavigatorState,
        entry: NavBackStackEntry,
        flag: Boolean,
    ) : this(state, entry, 2)

    /**
     * Each branch casts [first] and [second] to the types it expects, so a value paired with the
     * wrong [classId] throws ClassCastException only when invoked. Pure side effects return Unit,
     * and any id not matched explicitly falls into the final else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            // Forwards the engine and the syllable choices to the static task, and returns that
            // task's result unchanged.
            0 -> RimeEngine.processKeyTask(first as RimeEngine, second as PinyinSyllableChoices)
            1 -> {
                // Searches the composer's slot table for the target object and returns a
                // ComposeStackTrace that leads to it, or an empty trace when the target is not
                // found.
                val errorContext = first as CompositionErrorContextImpl
                val target = second
                val composer = errorContext.composer
                val slotTable = composer.slotTable
                var location: ObjectLocation? = null
                // Closing the reader in finally releases it even when a cast or lookup inside the
                // scan throws.
                val reader = slotTable.openReader()
                try {
                    var group = 0
                    // Find the first node or slot that holds the target, directly or wrapped.
                    search@ while (group < slotTable.groupsSize) {
                        // Node groups are checked first. A match there is recorded with a null
                        // slot index, meaning the node itself rather than one of its slots.
                        if (reader.isNode(group)) {
                            val node = reader.node(group)
                            // Matching uses identity (===), so an equal but distinct object is not
                            // a hit, while a holder whose wrapped value is the target does count.
                            if (node === target || (node as? GapRememberObserverHolder)?.wrapped === target) {
                                location = ObjectLocation(group, null)
                                break@search
                            }
                        }
                        // The slot count is the next group's slot anchor minus this group's
                        // anchor, and the last group runs to slotsSize. For example, with anchors
                        // 10 and 13 the scan covers 3 slots. The next anchor is read at next * 5 +
                        // 4, which is a stride of five ints per group.
                        val groups = reader.groups
                        val slotStart = SlotTableKt.`_access$slotAnchor`(group, groups)
                        val next = group + 1
                        val slotCount =
                            (if (next < reader.groupsSize) groups[next * 5 + 4] else reader.slotsSize) - slotStart
                        for (slot in 0 until slotCount) {
                            val value = reader.groupGet(group, slot)
                            if (value === target || (value as? GapRememberObserverHolder)?.wrapped === target) {
                                location = ObjectLocation(group, slot)
                                break@search
                            }
                        }
                        // Groups are visited in plain index order, so nested groups are scanned as
                        // part of the same flat pass.
                        group = next
                    }
                } finally {
                    reader.close()
                }
                val found = location
                val trace = if (found != null) {
                    // A fresh reader is needed because the search reader is already closed; it is
                    // also closed in finally.
                    val traceReader = slotTable.openReader()
                    val groupTrace = try {
                        Dimension.traceForGroup(traceReader, found.group, found.dataOffset)
                    } finally {
                        traceReader.close()
                    }
                    // The composer's parent stack trace is appended after the frames for the found
                    // group.
                    groupTrace + composer.`parentStackTrace$runtime`()
                } else {
                    emptyList()
                }
                ComposeStackTrace(trace, composer.sourceMarkersEnabled)
            }
            2 -> {
                val navControllerNavigatorState = first as NavController.NavControllerNavigatorState
                val entry = second as NavBackStackEntry
                // Holding backStackLock keeps the read of the current list and the update in one
                // step, with no interleaved change.
                synchronized(navControllerNavigatorState.backStackLock) {
                    val backStack = navControllerNavigatorState._backStack
                    // Keeps only the entries before the first one equal to entry. For example, [A,
                    // B, C] with entry B becomes [A]. If entry is absent, every entry is kept.
                    val kept = ArrayList<Any?>()
                    for (item in backStack.value as Iterable<*>) {
                        if ((item as NavBackStackEntry) == entry) {
                            break
                        }
                        kept.add(item)
                    }
                    backStack.updateState(null, kept)
                }
                Unit
            }
            3 -> {
                (first as DialogNavigator).popBackStack(second as NavBackStackEntry, false)
                Unit
            }
            4 -> {
                val layout = first as CustomKeyboardLayout
                (second as MutableState<Any?>).value = layout.id
                Unit
            }
            // Returns the item's text form, resolved with the clipboard manager's context;
            // coerceToText may read content behind a URI.
            5 -> (first as ClipData.Item).coerceToText((second as ClipboardManager).context)
            6 -> {
                (first as WindowsSecureTransport).acceptedHash = (second as ClipboardProfile).hash
                Unit
            }
            7 -> {
                val ref = first as Ref.BooleanRef
                val facts = second as SetupFacts
                // Returns true only when it downgrades the flag: the flag was true and the named
                // model is not available, so it becomes false. In every other case the flag is
                // left alone and the result is false.
                if (ref.element && !SetupGuidePlanner.available(facts, "paraformer-zh-en-int8")) {
                    ref.element = false
                    true
                } else {
                    false
                }
            }
            8 -> {
                val ref = first as Ref.ObjectRef<Any?>
                val facts = second as SetupFacts
                // Swaps "t9-ngram" for "t9-ngram-small" only when the larger one is unavailable,
                // and returns true. Any other value, or an available model, leaves the ref
                // unchanged and returns false.
                if (ref.element == "t9-ngram" && !SetupGuidePlanner.available(facts, "t9-ngram")) {
                    ref.element = "t9-ngram-small"
                    true
                } else {
                    false
                }
            }
            9 -> {
                val format = first as OcrTableLayout.Format
                val state = second as MutableState<Boolean>
                // Sets the shared format first, then clears the state flag.
                OcrTableMode.format.value = format
                state.value = false
                Unit
            }
            10 -> {
                (first as AtomicInteger).set((second as MutableIntState).intValue)
                Unit
            }
            11 -> {
                val models = first as List<ModelInfo>
                val context = second as Context
                // Starts one background download per model, in list order; an empty list does
                // nothing.
                for (model in models) {
                    ModelManager.downloadModelInBackground(context, model)
                }
                Unit
            }
            // Actions 12 to 15 pass both values to static task methods and return their results
            // unchanged.
            12 -> LuaScriptRuntime.fireEventTask(first as LuaScriptRuntime, second as PluginEvent)
            13 -> LuaScriptRuntime.registerPluginApiTask(first as LuaScriptRuntime, second as LuaTable)
            14 -> LuaScriptRuntimeWsListener.onMessageTask(first as LuaScriptRuntime, second as ByteArray)
            15 -> PreparationProgress.checkWorker(first as AtomicBoolean, second as Thread)
            16 -> {
                val observer = first as RealNetworkObserver
                val callback = second as `BitmapFactoryDecoder$$ExternalSyntheticLambda0`
                val context = observer.connectivityManager as Context
                val powerManager = context.getSystemService(PowerManager::class.java)
                // Subscribes the callback only when the PowerManager service exists; otherwise the
                // action yields null.
                if (powerManager != null) CpuBenchmarkRunner.subscribe(context, powerManager, callback) else null
            }
            17 -> {
                val state = first as MutableState<Boolean>
                val handler = second as AndroidUriHandler
                // The flag is set before opening the URI, so it stays true even when opening
                // fails.
                state.value = true
                try {
                    // Any Throwable from opening is swallowed, so this action always returns Unit.
                    handler.openUri("https://releases.example/app/releases")
                } catch (e: Throwable) {
                    // No app could open the link; nothing else to do.
                }
                Unit
            }
            // Returns a new engine built from the service and the model selection.
            18 -> SherpaSpeechEngine(first as AsrInferenceService, second as AsrModelManager.Selection)
            19 -> (first as RimeEngine).prefetchCandidates(second as String)
            20 -> {
                val ref = second as Ref.ObjectRef<Any?>
                val engine = first as RimeEngine
                val currentSchema = engine.currentSchema
                ref.element = currentSchema
                // Stores the current schema in the ref before prefetching, so the caller can see
                // which schema was used; the prefetch result is returned.
                engine.prefetchCandidates(currentSchema)
            }
            21 -> {
                val router = first as ImeKeyRouter
                val connection = second as InputConnection
                // True only when the captured connection is the very object the service currently
                // reports, compared by identity.
                router.service.editorConnection() === connection
            }
            22 -> {
                val service = first as XimeInputMethodService
                val state = second as InputUIState
                // The counter is bumped before it is read, so this session's end callback holds a
                // number that no earlier drag used. For example, 4 becomes 5 and the callback
                // receives 5.
                service.deleteDragGeneration += 1L
                service.deleteDragActive.value = true
                val deleteDragGeneration = service.deleteDragGeneration
                val onSentenceHorizontalDelete = service.keyboardCallbacks?.onSentenceHorizontalDelete
                // Without a sentence-horizontal-delete callback, moves go to a distance backspace
                // tied to the current input session. Otherwise the callback is wrapped together
                // with a fresh BooleanRef.
                val onMove = if (onSentenceHorizontalDelete == null) {
                    ImeDistanceBackspace(service, state.inputSessionId)::move
                } else {
                    `NavController$$ExternalSyntheticLambda0`(Ref.BooleanRef(), onSentenceHorizontalDelete, 20)
                }
                // Returns the new drag session, built from the move handler and a callback bound
                // to this drag's generation.
                DeleteDragSession(
                    onMove,
                    `RealWebSocket$$ExternalSyntheticLambda1`(service, deleteDragGeneration, 2),
                )
            }
            23 -> {
                val service = first as XimeInputMethodService
                val scope = second as BoxWithConstraintsScopeImpl
                // Copies the scope's maximum width and height into the service's viewport fields.
                service.hardwareViewportWidthDp = scope.maxWidth
                service.hardwareViewportHeightDp = scope.maxHeight
                Unit
            }
            24 -> {
                val service = first as XimeInputMethodService
                val exclusion = second as KeyboardEdgeExclusion
                // Hands the exclusion to the keyboard container.
                service.keyboardContainer.setEdgeExclusion(exclusion)
                Unit
            }
            25 -> {
                val scheme = first as DoublePinyinScheme
                val text = second as String
                // The flypy scheme returns the text as is; every other scheme maps it through
                // schema.
                if (scheme.id != "double_pinyin_flypy") scheme.schema(text) else text
            }
            26 -> {
                val arbiter = first as CaptionDictationArbiter
                val callback = second
                // The owner is resolved once and reused for every check and for the grant.
                val owner = arbiter.ownerOf.invoke(callback)
                // While any dictation claim is outstanding, the callback is parked in held and the
                // request fails.
                if (arbiter.dictationClaims <= 0) {
                    val engine = arbiter.engine
                    // Busy while another owner is starting or holds an unlocked session.
                    val busy = synchronized(engine.stateLock) {
                        // If another owner is starting, the engine counts as busy. Otherwise it is
                        // busy only when a current session exists that is neither lockWordOrder
                        // nor applied to this owner.
                        if (engine.starting == null || engine.startingOwner == owner) {
                            val current = engine.current as InputPrivacy?
                            !(current == null || current.lockWordOrder || current.applied == owner)
                        } else {
                            true
                        }
                    }
                    // The caption is granted when the engine is not busy or a caption owner
                    // already exists. Granting records the owner and callback and clears held;
                    // otherwise the callback is held and false is returned.
                    if (!busy || arbiter.captionOwner != null) {
                        arbiter.captionOwner = owner
                        arbiter.captionCallback = callback
                        arbiter.held = null
                        true
                    } else {
                        arbiter.held = callback
                        false
                    }
                } else {
                    arbiter.held = callback
                    false
                }
            }
            27 -> {
                val owner = first as ResidentSpeechSessionOwner
                val onReleased = second as Function0<*>
                // engineLock is held for the whole check. stateLock is taken only briefly, to read
                // the last session.
                synchronized(owner.engineLock) {
                    if (owner.isIdle()) {
                        val last = synchronized(owner.stateLock) {
                            owner.last as InputPrivacy?
                        }
                        // Waits for the last session's engine to go idle before idleness is
                        // checked again.
                        if (last != null) {
                            (last.applyEngine as ResidentSession?)?.awaitIdle()
                        }
                        // Free the offline recognizers once the session has gone idle.
                        if (owner.isIdle()) {
                            val engine = owner.engine as SherpaSpeechEngine?
                            if (engine != null && !engine.japanese) {
                                val selection = engine.selection
                                if (selection.first != null && selection.secondDir != null) {
                                    val offline = engine.offline
                                    if (offline != null || engine.finalizer != null) {
                                        offline?.release()
                                        engine.offline = null
                                        engine.finalizer?.release()
                                        engine.finalizer = null
                                        onReleased.invoke()
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }
            28 -> {
                val manager = first as SpeechRecognitionManager
                val usingBluetooth = second as Ref.BooleanRef
                var mic: AudioDeviceInfo? = null
                // A Bluetooth mic is requested only when that preference is on; it defaults to
                // false.
                if (manager.context.getSharedPreferences("kime_settings", 0).getBoolean("stt_bluetooth_mic", false)) {
                    mic = manager.bluetoothMic.begin()
                }
                // The ref records whether begin returned a device. A null mic is passed through to
                // createAudioRecord, and the created record is returned.
                usingBluetooth.element = mic != null
                manager.createAudioRecord(mic)
            }
            else -> {
                // This branch handles every classId not listed above.
                val thread = first as SpeechRecognitionManager.RecordingThread
                val manager = second as SpeechRecognitionManager
                // Audio focus is acquired only while drainBytes is negative and no stop has been
                // requested.
                if (thread.drainBytes < 0L && !thread.stopRequested) {
                    manager.audioFocus.acquire(thread.otherAudioOwner)
                }
                Unit
            }
        }
    }
}
