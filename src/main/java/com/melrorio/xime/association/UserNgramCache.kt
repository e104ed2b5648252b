package com.melrorio.xime.association

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * The user's own n-grams learned from what was committed: word pairs and triples counted in two
 * tries, a keystroke profile index (a typed context and what followed it), and the latest inputs.
 * Kept in filesDir/association/personal.json; every read and change holds [stateLock].
 */
class UserNgramCache(private val context: Context) {
    /** Counts of what followed each context of [order] - 1 tokens. */
    class NgramTrie(private val order: Int) {
        internal val counts = HashMap<List<String>, HashMap<String, Int>>()

        fun insert(count: Int, tokens: List<String>) {
            if (tokens.size != order || count <= 0) return
            counts.getOrPut(tokens.dropLast(1)) { HashMap() }.merge(tokens.last(), count, Int::plus)
        }

        /** What followed [context], each with its share of the context's count. */
        fun next(context: List<String>): Collection<Pair<String, Float>> {
            val followers = counts[context] ?: return emptyList()
            val total = followers.values.sum().toFloat()
            return followers.map { (word, n) -> word to n / total }
        }

        /** How often [context] was followed by anything. */
        fun observations(context: List<String>): Long = counts[context]?.values?.sumOf { it.toLong() } ?: 0L

        fun rows(): List<LearnedSequence> =
            counts.flatMap { (context, followers) -> followers.map { (word, n) -> LearnedSequence(context + word, n) } }

        fun clear() = counts.clear()
    }

    /** Typed contexts (one to eight characters) and the candidates that followed them. */
    class ProfileIndex {
        val entries = HashMap<String, List<AssociationCandidate>>()

        fun rebuild(rows: List<LearnedSequence>) {
            entries.clear()
            rows.groupBy { it.words.first() }.forEach { (context, list) ->
                entries[context] = list.sortedByDescending { it.count }
                    .map { AssociationCandidate(it.words.last(), it.count.toFloat()) }
            }
        }
    }

    val stateLock = Any()
    private val saveLock = Any()
    val recentInputs = ArrayList<String>()
    val bigramTrie = NgramTrie(2)
    val trigramTrie = NgramTrie(3)
    val profileIndex = ProfileIndex()
    private var profileRows: List<LearnedSequence> = emptyList()
    private var removed: List<String> = emptyList()
    @Volatile var dirty = false
    var pendingSave: Job? = null
    val saveScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var saveDelayMs = 3_000L
    @Volatile private var loaded = false

    private val file get() = File(context.filesDir, "association/personal.json")

    /** Loads the saved data once; false when it cannot be read. */
    suspend fun initialize(): Boolean = withContext(Dispatchers.IO) {
        if (loaded) return@withContext true
        val data = try {
            if (file.exists()) PersonalLearningData.decodeChecked(file.readText(), false) else null
        } catch (e: Exception) {
            Log.e(TAG, "personal learning data unreadable", e)
            return@withContext false
        }
        synchronized(stateLock) {
            if (!loaded) {
                if (data != null) apply(data, replace = true)
                loaded = true
            }
        }
        true
    }

    /** Adds [data] to what was learned, or puts it in its place when [replaceExisting]. */
    suspend fun importData(data: PersonalLearningData, replaceExisting: Boolean) {
        synchronized(stateLock) {
            apply(data, replaceExisting)
            dirty = true
        }
        save()
    }

    private fun apply(data: PersonalLearningData, replace: Boolean) {
        if (replace) {
            bigramTrie.clear()
            trigramTrie.clear()
            profileRows = emptyList()
            removed = emptyList()
        }
        data.bigrams.forEach { bigramTrie.insert(it.count, it.words) }
        data.trigrams.forEach { trigramTrie.insert(it.count, it.words) }
        profileRows = (profileRows + data.profile).groupBy { it.words }
            .map { (words, rows) -> LearnedSequence(words, rows.sumOf { it.count }) }
        removed = (removed + data.removed).distinct()
        profileIndex.rebuild(profileRows)
    }

    fun snapshot(): PersonalLearningData = synchronized(stateLock) {
        PersonalLearningData(bigramTrie.rows(), trigramTrie.rows(), profileRows, System.currentTimeMillis().toString(), removed)
    }

    /** Writes what changed since the last save. */
    suspend fun save() = withContext(Dispatchers.IO) {
        synchronized(saveLock) {
            val text = synchronized(stateLock) {
                if (!dirty) return@withContext
                dirty = false
                snapshot().boundedForStorage().encodeForEditing()
            }
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.writeText(text)
            if (!tmp.renameTo(file)) {
                synchronized(stateLock) { dirty = true }
                error("学习数据保存失败")
            }
        }
    }

    companion object {
        private const val TAG = "UserNgramCache"

        /** Learning tokens: each Han character alone, runs of letters or digits as one word. */
        fun tokenize(text: String): List<String> {
            val tokens = ArrayList<String>()
            val word = StringBuilder()
            fun flush() {
                if (word.isNotEmpty()) tokens += word.toString().lowercase()
                word.setLength(0)
            }
            var i = 0
            while (i < text.length) {
                val cp = text.codePointAt(i)
                when {
                    Character.isIdeographic(cp) -> { flush(); tokens += String(Character.toChars(cp)) }
                    Character.isLetterOrDigit(cp) || cp == '\''.code && word.isNotEmpty() -> word.appendCodePoint(cp)
                    else -> flush()
                }
                i += Character.charCount(cp)
            }
            flush()
            return tokens
        }
    }
}
