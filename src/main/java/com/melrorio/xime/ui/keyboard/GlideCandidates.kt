/*
 * Builds a glide keyboard from the letter key rectangles, then decodes the stroke's point arrays
 * into candidate strings, doing both on the Default dispatcher.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.settings.DoublePinyinScheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes a finished stroke into candidates off the main thread.
internal suspend fun glideCandidates(
    glideContext: Context,
    keys: Map<Char, LetterKeyRect>,
    chinese: Boolean,
    doublePinyin: DoublePinyinScheme?,
    xs: FloatArray,
    ys: FloatArray,
    left: String?,
): List<String> {
    // withContext suspends the caller until decoding ends and returns the block's list.
    return withContext(Dispatchers.Default) {
        // The keyboard is rebuilt from the given keys on every call.
        val keyboard = GlideLexicon.keyboard(keys)
        GlideLexicon.decodeStroke(glideContext, keyboard, doublePinyin, left, chinese, xs, ys)
    }
}
