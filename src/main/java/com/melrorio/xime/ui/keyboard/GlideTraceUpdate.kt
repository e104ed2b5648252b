package com.melrorio.xime.ui.keyboard

import android.content.Context

import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.MergedLetterInput
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.util.shortGlideTapKey
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

// Handles the lift of a glide stroke: decodes it and hands the candidates on,
// or types the single key a short stroke stayed on.
internal suspend fun glideTraceUpdate(
    keys: Map<Char, LetterKeyRect>,
    xs: FloatArray,
    ys: FloatArray,
    heldPreview: Long?,
    viewModel: KeyboardViewModel,
    chinese: Boolean,
    inputContext: CoroutineContext,
    callbacks: KeyboardCallbacks,
    glideContext: Context,
    doublePinyin: DoublePinyinScheme?,
    left: String?,
    isAsciiMode: Boolean,
    shift: ShiftMode,
    onKeyPress: (String) -> Unit,
) {
    // Set once the held preview has been passed on, so it is not finished here too.
    var previewHandedOff = false
    // The finally block finishes the held preview on every early return or exception, unless it
    // was handed off.
    try {
        val cands = glideCandidates(glideContext, keys, chinese, doublePinyin, xs, ys, left)
        if (cands.isEmpty()) {
            // Not a word: a short stroke over one key types that key.
            val k = shortGlideTapKey(keys, xs, ys)
            // Only a stroke with no candidates and no single key is logged as a drop.
            if (k == null) {
                FileLogger.w("GlideDrop", glideDropNote("no_candidates", keys, xs, ys,
                    heldPreview != null))
            }
            if (k != null) {
                val key = MergedLetterInput.tapValue(k.toString(),
                    KeysConfigHelper.getKeyCommitValue(k.toString(), isAsciiMode),
                    false, shift.isShifted)
                withContext(inputContext) { onKeyPress(key) }
            }
            return
        }
        // Only strokes that yield candidates count as typing.
        viewModel.onCharacterTyped()
        if (chinese) {
            withContext(inputContext) { callbacks.onGlideWord?.invoke(cands, heldPreview) }
            // onGlideWord receives the held preview and finishes it, so it must not be finished
            // again below.
            previewHandedOff = true
            return
        }
        // Shift capitalizes only the first letter, e.g. "hello" becomes "Hello".
        val case: (String) -> String = { word ->
            if (shift.isShifted) word.replaceFirstChar { it.uppercaseChar() } else word
        }
        withContext(inputContext) { callbacks.onGlideEnglishWords?.invoke(cands, case) }
        // The preview is left unfinished here only when one is held and onGlideWord is set.
        previewHandedOff = heldPreview != null && callbacks.onGlideWord != null
    } finally {
        if (!previewHandedOff) {
            reportGlidePreviewFinish(callbacks, heldPreview, false)
        }
    }
}

private fun reportGlidePreviewFinish(
    callbacks: KeyboardCallbacks,
    heldPreview: Long?,
    moved: Boolean,
) {
    // Does nothing when no preview is held.
    heldPreview?.let { callbacks.onGlidePreviewFinish?.invoke(it, moved) }
}

/** The log line of a stroke that gave nothing: why, its point and key counts, and whether a preview was held. */
private fun glideDropNote(
    reason: String,
    keys: Map<Char, LetterKeyRect>,
    xs: FloatArray,
    ys: FloatArray,
    heldPreview: Boolean,
): String = "glide drop reason=$reason points=${minOf(xs.size, ys.size)} keys=${keys.size} preview=$heldPreview"
