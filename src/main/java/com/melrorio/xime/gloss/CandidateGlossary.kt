package com.melrorio.xime.gloss

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import java.io.File
import java.nio.ByteBuffer
import kotlin.concurrent.thread

/**
 * Readings and glosses shown beside candidates, from the candidate-gloss model (a TSV of
 * "word<TAB>gloss" lines) once it is downloaded.
 */
object CandidateGlossary {
    private const val MODEL_ID = "candidate-gloss"

    /** The loaded table; null until the model file has been read. */
    @Volatile
    var table: GlossTable? = null
        private set

    /** Bumped when [table] changes, so composables reading it recompose. */
    val revisionState = mutableIntStateOf(0)

    /** Whether a T9 drag hovers the candidates (comments shown in place of words). */
    val t9DragSwap = mutableStateOf(false)

    /** Whether a physical Shift key is held (words and comments swap places). */
    val physicalShiftHeld = mutableStateOf(false)

    @Volatile
    private var modelDir: File? = null

    @Volatile
    private var loading = false

    /**
     * Loads the table in the background when the model is there and nothing is loaded yet. The
     * context-less form uses the folder of the last call that had a context.
     */
    fun ensureLoaded(context: Context? = null) {
        if (context != null) modelDir = File(File(context.filesDir, "models"), MODEL_ID)
        val dir = modelDir ?: return
        if (table != null || loading) return
        val file = dir.listFiles()?.filter { it.name.endsWith(".tsv") }?.maxByOrNull { it.name } ?: return
        loading = true
        thread(name = "CandidateGlossary") {
            try {
                table = load(file)
                revisionState.intValue += 1
            } finally {
                loading = false
            }
        }
    }

    /** Reads a "head<TAB>gloss" file into a table sorted by the heads' UTF-8 bytes. */
    fun load(file: File): GlossTable {
        val rows = file.readLines(Charsets.UTF_8)
            .filter { it.indexOf('\t') > 0 && !it.startsWith("#") }
            .map { it.toByteArray(Charsets.UTF_8) }
            .sortedWith { a, b -> compareHeads(a, b) }
        val buffer = ByteBuffer.allocate(rows.sumOf { it.size + 1 })
        val starts = IntArray(rows.size)
        rows.forEachIndexed { i, row ->
            starts[i] = buffer.position()
            buffer.put(row).put('\n'.code.toByte())
        }
        buffer.flip()
        return GlossTable(buffer.asReadOnlyBuffer(), starts, emptyMap())
    }

    private fun compareHeads(a: ByteArray, b: ByteArray): Int {
        var i = 0
        while (true) {
            val x = if (i < a.size && a[i] != 9.toByte()) a[i].toInt() and 0xff else -1
            val y = if (i < b.size && b[i] != 9.toByte()) b[i].toInt() and 0xff else -1
            if (x != y || x < 0) return x - y
            i++
        }
    }

    /** The comments with each word's gloss added (after an existing comment). */
    fun annotate(table: GlossTable?, words: List<String>, comments: List<String>): List<String> =
        words.mapIndexed { i, word ->
            val comment = comments.getOrElse(i) { "" }
            val gloss = table?.lookup(word) ?: return@mapIndexed comment
            if (comment.isEmpty()) gloss else "$comment $gloss"
        }

    /** Words and comments with places swapped where a comment exists. */
    fun swapped(words: List<String>, comments: List<String>): Pair<List<String>, List<String>> {
        val newWords = words.mapIndexed { i, word -> comments.getOrElse(i) { "" }.ifEmpty { word } }
        val newComments = words.mapIndexed { i, word -> if (comments.getOrElse(i) { "" }.isEmpty()) "" else word }
        return newWords to newComments
    }
}
