/*
 * Runs one of many small callbacks chosen by an integer kind that is fixed when the object is
 * built. Each call casts the stored captured value and the incoming argument to the types that
 * branch expects, so pairing a kind with the wrong objects fails with a ClassCastException. The
 * branches install model files, filter typed characters, query YAML and text, decode speech
 * samples, and serve Compose layout, semantics, graphics-layer and dispose callbacks. No state is
 * held here. Branches only write into the captured objects, and one branch also writes the
 * top-level editText.
 */
package com.melrorio.xime.ocr

import android.content.Context
import android.widget.inline.InlineContentView

import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlNode
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.melrorio.xime.handwriting.SPenSounds
import com.melrorio.xime.keyboard.KeyboardModeTarget
import com.melrorio.xime.model.ModelDownloader
import com.melrorio.xime.model.ModelImporter
import com.melrorio.xime.model.modelDownloadFile
import com.melrorio.xime.plugin.core.security.crash.CrashActivity
import com.melrorio.xime.rime.InputCommandQueue
import com.melrorio.xime.service.EditorFieldPolicy
import com.melrorio.xime.service.ImeGlassBlurWindow
import com.melrorio.xime.service.ImeKeyRouter
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.speech.JapaneseZipformerDecoding
import com.melrorio.xime.speech.OnlineApiAsrBackend
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.keyboard.CandidateBarCallbacks
import com.melrorio.xime.ui.keyboard.ClipboardPanelExpansion
import com.melrorio.xime.ui.keyboard.ControlShape
import com.melrorio.xime.ui.keyboard.KeyDragSpace
import com.melrorio.xime.ui.keyboard.KeyboardUndockFollow
import com.melrorio.xime.ui.keyboard.PopupSelectableEditText
import com.melrorio.xime.ui.keyboard.PressBubbleDrawable
import com.melrorio.xime.ui.keyboard.QuickActionMotion
import com.melrorio.xime.ui.keyboard.RenderedControlShape
import com.melrorio.xime.ui.keyboard.ShiftSlideTargets
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.keyboard.ToolbarPressMenuState
import com.melrorio.xime.ui.keyboard.editText
import com.melrorio.xime.ui.keyboard.openSideSymbolEditor

import java.io.File

import kotlin.math.min

import org.json.JSONArray

/**
 * Shared single-argument lambda; [kind] selects the behaviour and [captured] holds the captured value.
 */
class OcrCameraPanelKtExternalSyntheticLambda18(
    val kind: Int,
    val captured: Any?
) : Function1<Any?, Any?> {
    /**
     * The result depends on the branch. It is the value a predicate or transform produces, Unit
     * for side-effect branches, or the DisposableEffectResult that the dispose branches get from
     * onDispose.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Ignores arg and returns the same captured view on every call.
            0 -> captured as PreviewView
            1 -> {
                val match = captured as ModelImporter.Match
                val file = arg as File
                val archive = match.archive
                // A matched archive takes precedence, and the loose file map is used only when
                // there is no archive.
                if (archive != null) {
                    ModelDownloader.extractTarBz2(archive, file)
                } else {
                    for ((key, value) in match.files) {
                        val target = modelDownloadFile(file, key)
                        // Parent directories are created first so that copyTo can write nested
                        // keys. With overwrite set, an existing file at the target is replaced
                        // rather than raising an error.
                        target.parentFile?.mkdirs()
                        value.copyTo(target, overwrite = true)
                    }
                }
                Unit
            }
            2 -> CrashActivity.initWidgetCallback(captured as CrashActivity, arg as Boolean)
            3 -> InputCommandQueue.startErrorHandler(captured as InputCommandQueue, arg as Throwable)
            4 -> {
                val policy = captured as EditorFieldPolicy
                val c = arg as Char
                // Accepts digits, '.' and ','. Signs are allowed only when policy.signed is set,
                // so '-' with signed false gives false.
                c in '0'..'9' || c in ".," || (policy.signed && c in "+-")
            }
            5 -> {
                val router = captured as ImeKeyRouter
                // The returned value is the accepted flag of the commit result.
                router.service.commitTextAndPredict(arg as String, false, false).accepted
            }
            6 -> {
                val map = captured as YamlMap?
                val key = arg as String
                // A null map, or a map with no entry whose key content equals arg, yields a null
                // node and therefore false.
                val node: YamlNode? = map?.entries?.entries?.firstOrNull { it.key.content == key }?.value
                node != null
            }
            7 -> {
                val result = captured as MatchResult
                // Leading spaces of the line
                val indent = (arg as String).takeWhile { it == ' ' }
                // For example, if the captured group 1 is two spaces and the line is "    x", then
                // 4 > 2 gives true. A line indented by two spaces or fewer gives false.
                indent.length > result.groupValues[1].length
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val part = SpellingPatches.fuzzyPart(arg as () -> String, captured as Set<SpellingPatches.Fuzzy>)
                // Wraps a found part in a single-element list, and returns null when fuzzyPart
                // finds nothing.
                if (part != null) listOf(part) else null
            }
            9 -> {
                val backend = captured as OnlineApiAsrBackend
                // Does nothing when no partial listener is set.
                backend.onPartial?.invoke(arg as String)
                Unit
            }
            10 -> {
                val recognizer = captured as OfflineRecognizer
                val samples = arg as FloatArray
                val stream = recognizer.createStream()
                try {
                    // The samples are decoded at a fixed 16000 Hz rate.
                    stream.acceptWaveform(samples, 16000)
                    recognizer.decode(stream)
                    val result = recognizer.getResult(stream)
                    JapaneseZipformerDecoding.Output(result.text, result.tokens.toList(), result.timestamps.toList())
                } finally {
                    // Releasing the stream in finally frees it even if decode or getResult throws.
                    stream.release()
                }
            }
            11 -> {
                val engine = captured as SherpaSpeechEngine
                val samples = arg as FloatArray
                // Throws IllegalStateException if the engine has no Japanese VAD. The reset keeps
                // state from an earlier call out of the new segments.
                val japaneseVad = checkNotNull(engine.japaneseVad)
                japaneseVad.reset()
                val list = ArrayList<FloatArray>()
                // Feed the VAD in 512-sample windows, zero-padding the last one
                for (start in 0 until samples.size step 512) {
                    val end = min(start + 512, samples.size)
                    // For example, 1000 samples give windows starting at 0 and 512. The second
                    // window holds 488 real samples followed by 24 zeros.
                    japaneseVad.acceptWaveform(samples.copyOfRange(start, end).copyOf(512))
                    SherpaSpeechEngine.drain(japaneseVad, list)
                }
                // Flushing and then draining collects any speech segment still open at the end of
                // the input.
                japaneseVad.flush()
                SherpaSpeechEngine.drain(japaneseVad, list)
                list
            }
            12 -> {
                // An index with no object there gives null, which becomes an empty string.
                val item = (captured as JSONArray).optJSONObject(arg as Int)
                (item?.optString("text") ?: "").trim()
            }
            13 -> {
                val data = captured as TypingStatsData
                val index = arg as Int
                "$index:${data.wrongPairs[index]}"
            }
            14 -> {
                (captured as MutableLongState).longValue = arg as Long
                Unit
            }
            15 -> {
                val callbacks = captured as CandidateBarCallbacks
                // Does nothing when no association callback is set.
                callbacks.onAssociationSelect?.invoke(arg as Int)
                Unit
            }
            16 -> {
                val window = captured as ImeGlassBlurWindow
                // The window is shown when the effect starts, and the registered dispose hides it
                // again when the effect leaves composition.
                window.setVisible(true)
                (arg as DisposableEffectScope).onDispose {
                    window.setVisible(false)
                }
            }
            17 -> {
                val expansion = captured as ClipboardPanelExpansion
                (arg as DisposableEffectScope).onDispose {
                    // Collapses the clipboard panel expansion when the effect is disposed.
                    expansion.collapse()
                }
            }
            18 -> {
                val shape = captured as RenderedControlShape?
                val receiver = arg as SemanticsPropertyReceiver
                // The ControlShape semantics property is set only when a shape exists.
                if (shape != null) {
                    receiver[ControlShape] = shape
                }
                Unit
            }
            19 -> {
                (captured as KeyDragSpace).card = arg as LayoutCoordinates
                Unit
            }
            20 -> {
                val sounds = captured as SPenSounds
                (arg as DisposableEffectScope).onDispose {
                    sounds.release()
                }
            }
            21 -> {
                val motion = captured as QuickActionMotion
                val scope = arg as GraphicsLayerScope
                // Both axes are read from the current offset state value inside the graphics layer
                // block.
                scope.translationX = motion.offset.value.x
                scope.translationY = motion.offset.value.y
                Unit
            }
            22 -> captured as InlineContentView
            23 -> {
                val target = captured as KeyboardModeTarget
                val receiver = arg as SemanticsPropertyReceiver
                if (target.action == "abc") {
                    // This content description is set only for targets whose action is "abc".
                    receiver.contentDescription = "\u8fd4\u56de\u952e\u76d8"
                }
                Unit
            }
            24 -> {
                (captured as KeyboardUndockFollow).trackerOrigin = (arg as LayoutCoordinates).localToWindow(Offset.Zero)
                Unit
            }
            25 -> {
                (captured as ToolbarPressMenuState).origin = (arg as LayoutCoordinates).localToScreen(Offset.Zero)
                Unit
            }
            26 -> {
                val drawable = captured as PressBubbleDrawable
                val coordinates = arg as LayoutCoordinates
                // Anchors to the parent layout when there is one, otherwise to this layout, and
                // then repositions the bubble.
                drawable.anchor = coordinates.parentLayoutCoordinates ?: coordinates
                drawable.place()
                Unit
            }
            27 -> {
                @Suppress("UNCHECKED_CAST")
                val texts = captured as Array<PopupSelectableEditText?>
                val text = arg as PopupSelectableEditText
                // Identity checks clear the array slot and the global editText only while they
                // still point at this exact view. A different view stored there afterwards is left
                // in place.
                if (texts[0] === text) {
                    texts[0] = null
                }
                if (editText === text) {
                    editText = null
                }
                Unit
            }
            28 -> {
                val targets = captured as ShiftSlideTargets
                val key = (arg as Map.Entry<*, *>).key
                // This is equivalent to ctrl || key not in ctrlOnly. For example, when ctrl is
                // false, a key listed in ctrlOnly is rejected.
                !(!targets.ctrl && targets.ctrlOnly.contains(key))
            }
            else -> {
                // Every kind outside 0 to 28 reaches this branch.
                openSideSymbolEditor(arg as Context, captured as SideSymbolTarget)
                Unit
            }
        }
    }
}
