/*
 * Runs image loading and word segmentation on Dispatchers.IO, then writes each result into Compose
 * state after returning to the caller's dispatcher.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCustomImageBitmap(
    context: Context,
    imagePath: String,
    onLoaded: MutableState<ImageBitmap?>,
) {
    // onLoaded gets whatever loadCustomImageEditorBitmap returns, and the state type allows that
    // to be null.
    val bitmap = withContext(Dispatchers.IO) { loadCustomImageEditorBitmap(context, imagePath) }
    onLoaded.value = bitmap
}

internal suspend fun loadCustomImageWords(
    context: Context,
    imagePath: String,
    words: MutableState<Pair<String, List<String>>?>,
    isLoading: MutableState<Boolean>,
) {
    val loadedWords = withContext(Dispatchers.IO) {
        segmentThemeImageWords(context, imagePath)
    }
    // Pairing the words with imagePath lets readers tell which image they belong to; isLoading is
    // cleared only after the words are set.
    words.value = imagePath to loadedWords
    isLoading.value = false
}
