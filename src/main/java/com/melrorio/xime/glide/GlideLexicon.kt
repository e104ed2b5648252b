package com.melrorio.xime.glide

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The words glide typing decodes against. Written in its smallest form: only the loading the
 * keyboards start ahead of a glide.
 */
object GlideLexicon {
    @Volatile
    private var englishWords: List<String>? = null

    /** Loads the English word list (assets/english.txt, one word a line) once, off the main thread. */
    suspend fun preload(context: Context) {
        if (englishWords != null) return
        englishWords = withContext(Dispatchers.IO) {
            context.applicationContext.assets.open("english.txt").bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() }.toList()
            }
        }
    }
}
