package com.melrorio.xime.association

import android.content.Context
import android.util.Log

/**
 * English completion from the built-in word list (assets/english.txt, one word a line, most
 * frequent first): the words that start with what is typed.
 */
object AssociationService {
    private const val TAG = "AssociationService"

    @Volatile
    private var words: List<String>? = null

    private fun words(context: Context): List<String> = words ?: synchronized(this) {
        words ?: try {
            context.applicationContext.assets.open("english.txt").bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
            }
        } catch (e: java.io.IOException) {
            Log.w(TAG, "english word list missing", e)
            emptyList()
        }.also { words = it }
    }

    /**
     * Up to [limit] words that complete [input] (its last word), most frequent first, in the case
     * it was typed in; empty when nothing is typed.
     */
    fun getPredictions(input: String, context: Context, limit: Int): List<String> {
        val prefix = input.takeLastWhile { it.isLetter() || it == '\'' }
        if (prefix.isEmpty() || limit <= 0) return emptyList()
        val lower = prefix.lowercase()
        return words(context).asSequence()
            .filter { it.length > lower.length && it.lowercase().startsWith(lower) }
            .map { word -> if (prefix[0].isUpperCase()) word.replaceFirstChar { it.uppercaseChar() } else word }
            .distinct()
            .take(limit)
            .toList()
    }
}
