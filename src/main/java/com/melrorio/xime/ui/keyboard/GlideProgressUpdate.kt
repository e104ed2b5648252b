package com.melrorio.xime.ui.keyboard

import android.content.Context

import com.melrorio.xime.glide.GlideCandidate
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.viewmodel.KeyboardUiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

// The live-preview loop: decodes the trail drawn so far and reports the result,
// then runs again for as long as the finger keeps moving.
internal suspend fun glideProgressUpdate(
    glidePreview: GlidePreviewJob,
    geometry: LetterGeometry,
    glideTrail: GlideTrail,
    gesture: Int,
    chinese: Boolean,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    left: String?,
    glideContext: Context,
    doublePinyin: DoublePinyinScheme?,
    english: ((List<GlideCandidate>, (String) -> String) -> GlideEnglishPreview?)?,
    case: (String) -> String,
) {
    do {
        // Cleared before the points are read, so a move during decoding sets it again and the loop
        // decodes the newer trail.
        glidePreview.moved = false
        val keys = geometry.keys.toMap()
        // Without a point source there is nothing to preview.
        val (xs, ys) = glidePreview.points?.invoke() ?: return
        // Not every letter has been laid out yet.
        if (keys.size < 26) return
        val preview = withContext(Dispatchers.Default) {
            glidePreview(keys, chinese, left, glideContext, doublePinyin, xs, ys, english, case)
        }
        // A newer gesture has started, or the trail has been cleared.
        if (glideTrail.gesture != gesture || glideTrail.points.isEmpty()) return
        if (chinese) {
            // A null result is still reported, as an empty code, so the previous preview is
            // replaced.
            callbacks.onGlidePreviewCode?.invoke(preview?.first ?: "", uiState.inputSessionId, gesture)
        } else {
            preview?.second?.let { callbacks.onGlideEnglishPreview?.invoke(it, uiState.inputSessionId) }
        }
        // Lets queued work run before checking whether the finger moved again.
        withContext(Dispatchers.Default) { yield() }
    } while (glidePreview.moved)
}
