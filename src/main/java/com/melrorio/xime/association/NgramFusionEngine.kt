/*
 * Builds ranked association candidates for the text before the cursor by merging a bundled base
 * model, a word continuation table and the user's cached n-grams. initialize loads the user cache
 * and, on the IO dispatcher, the two bundled assets; a failed asset load is logged and leaves that
 * source null instead of throwing. fuseCandidates returns nothing until initialize has succeeded.
 * It scores base-model rows first, lets word-table rows raise those scores only when their matched
 * context is longer, then adds weighted personal keystroke and n-gram scores, reading the cache
 * under its stateLock.
 */
package com.melrorio.xime.association

import android.content.Context
import android.util.Log
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.util.Arrays
import java.util.zip.GZIPInputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NgramFusionEngine(
    private val context: Context,
    val userNgramCache: UserNgramCache,
) {
    /**
     * Set by initialize and never cleared, so later initialize calls return true without reloading
     * anything.
     */
    private var isInitialized = false
    private var baseModel: BaseAssociationModel? = null
    private var wordTable: WordContinuationTable? = null

    suspend fun initialize(): Boolean {
        if (isInitialized) return true
        val cacheReady = userNgramCache.initialize()
        baseModel = withContext(Dispatchers.IO) {
            val wordCompletions = try {
                // Failed word-completion marks fall back to an empty map, so the base model can
                // still load.
                openTextAsset("association/lccc-base-v1.completions.gz").use(
                    WebAssociationMarks::readWordCompletions,
                )
            } catch (failure: Exception) {
                Log.e("NgramFusionEngine", "Association word completion marks failed to load", failure)
                emptyMap()
            }

            val stream = try {
                context.assets.open("association/lccc-base-v1.bin")
            } catch (failure: Exception) {
                Log.e("NgramFusionEngine", "Bundled association model failed to load", failure)
                // Leaves only the IO block with null; the word table below is still attempted.
                return@withContext null
            }
            try {
                stream.use { input ->
                    GZIPInputStream(input).reader(Charsets.UTF_8).use { reader ->
                        BaseAssociationModel.readWithWordCompletions(reader, wordCompletions)
                    }
                }
            } catch (failure: Exception) {
                Log.e("NgramFusionEngine", "Bundled association model failed to load", failure)
                null
            }
        }
        wordTable = withContext(Dispatchers.IO) {
            try {
                openTextAsset("association/dict-words-v1.gz").use(WordContinuationTable::read)
            } catch (failure: Exception) {
                Log.e("NgramFusionEngine", "Word continuation table failed to load", failure)
                null
            }
        }
        // Succeeds if either the user cache or the base model is usable; a loaded word table alone
        // does not count.
        isInitialized = cacheReady || baseModel != null
        return isInitialized
    }

    fun fuseCandidates(
        context: String,
        filterWordCompletions: Boolean,
    ): List<AssociationCandidate> {
        if (!isInitialized) return emptyList()
        val baseWeight = BASE_MODEL_WEIGHT
        val candidates = linkedMapOf<String, Float>()
        baseModel?.let { model ->
            matchBase(model, context, filterWordCompletions)
                .forEach { scoredCandidate ->
                    val score = scoredCandidate.score * baseWeight
                    // Base candidates are written in model order, and a later duplicate text
                    // replaces the earlier score.
                    candidates[scoredCandidate.text] = score
                }
        }
        // Word-table rows are used only when they match more characters than the base model; for
        // example, a three-character word context beats a two-character base context, but a tie
        // keeps the base results alone.
        val baseOrder = baseModel?.let { matchedOrderLength(it, context) } ?: 0
        wordTable?.let { matchWords(it, context) }
            ?.takeIf { it.first > baseOrder }
            ?.second
            ?.forEach { candidate ->
                val score = candidate.score * baseWeight
                val existing = candidates[candidate.text] ?: 0f
                // Keeps the higher of the base and word-table scores for the same text.
                if (score > existing) {
                    candidates[candidate.text] = score
                }
            }

        val keystrokeCandidates = synchronized(userNgramCache.stateLock) {
            var matched: List<AssociationCandidate> = emptyList()
            // Tries the longest suffix of up to eight characters first and stops at the first one
            // with entries, keeping at most ten.
            for (length in min(context.length, 8) downTo 1) {
                val entries = userNgramCache.profileIndex.entries[context.takeLast(length)]
                if (entries != null) {
                    matched = entries.take(10)
                    break
                }
            }
            matched
        }
        keystrokeCandidates
            .forEach { candidate ->
                val score = candidate.score * PERSONAL_KEYSTROKE_WEIGHT / SCORE_DENOMINATOR
                candidates[candidate.text] = score + (candidates[candidate.text] ?: 0f)
            }

        val personalCandidates = synchronized(userNgramCache.stateLock) {
            val tokens = UserNgramCache.tokenize(context)
            if (tokens.isEmpty()) {
                emptyList()
            } else {
                var next: Collection<Pair<String, Float>> = emptyList()
                // A trigram lookup needs two previous tokens; with no trigram continuation it
                // backs off to the bigram on the last token.
                if (tokens.size >= 2) {
                    next = userNgramCache.trigramTrie.next(tokens.takeLast(2))
                }
                if (next.isEmpty()) {
                    next = userNgramCache.bigramTrie.next(tokens.takeLast(1))
                }
                next.sortedByDescending { it.second }.take(10)
            }
        }
        // Repeats the same trigram-then-bigram backoff, this time to count how often the context
        // was observed.
        val observations = synchronized(userNgramCache.stateLock) {
            val tokens = UserNgramCache.tokenize(context)
            if (tokens.isEmpty()) {
                0L
            } else {
                val trigramObservations = if (tokens.size >= 2) {
                    userNgramCache.trigramTrie.observations(tokens.takeLast(2))
                } else {
                    0L
                }
                if (trigramObservations > 0L) {
                    trigramObservations
                } else {
                    userNgramCache.bigramTrie.observations(tokens.takeLast(1))
                }
            }
        }
        // Confidence grows linearly up to 1 at eight observations; for example, 2 observations
        // give 0.25, so a personal score of 0.8 adds 0.25 * 0.15 * 0.8 = 0.03.
        val confidence = min(1f, observations / PERSONAL_NGRAM_CONFIDENCE_OBSERVATIONS)
        personalCandidates.forEach { (text, score) ->
            candidates[text] =
                confidence * PERSONAL_NGRAM_WEIGHT * score +
                    (candidates[text] ?: 0f)
        }

        // sortedByDescending is stable, so tied scores keep insertion order: base, word table,
        // keystroke, then n-gram.
        return candidates
            .map { (text, score) -> AssociationCandidate(text, score) }
            .sortedByDescending { it.score }
    }

    suspend fun saveCache() {
        userNgramCache.save()
    }

    private fun openTextAsset(assetName: String): InputStreamReader {
        // An uncompressed copy of a .gz asset is preferred; only a missing file falls back to
        // decompressing the .gz.
        val uncompressedAsset = assetName.removeSuffix(".gz")
        if (uncompressedAsset != assetName) {
            try {
                return context.assets.open(uncompressedAsset)
                    .reader(Charsets.UTF_8)
            } catch (_: FileNotFoundException) {
                // Fall back to the compressed asset.
            }
        }
        return GZIPInputStream(context.assets.open(assetName)).reader(Charsets.UTF_8)
    }

    // Trailing run of CJK unified ideographs, limited to the last four characters.
    private fun chineseTail(text: String): String {
        for (index in text.lastIndex downTo 0) {
            val char = text[index]
            // Any character outside U+4E00 to U+9FFF ends the run; for example, "ab你好" yields
            // "你好", and text ending in a non-ideograph yields an empty string.
            if (char < '\u4e00' || char >= '\ua000') {
                return text.substring(index + 1).takeLast(4)
            }
        }
        return text.takeLast(4)
    }

    private fun matchBase(
        model: BaseAssociationModel,
        text: String,
        filterWordCompletions: Boolean,
    ): List<AssociationCandidate> {
        val tail = chineseTail(text)
        // Backs off from the longest tail suffix to a single character; binarySearch needs the
        // contexts array to be sorted.
        for (length in tail.length downTo 1) {
            val row = Arrays.binarySearch(model.contexts, 0, model.contexts.size, tail.takeLast(length))
            if (row < 0) continue
            val start = model.rowStart[row]
            // rowStart holds one more entry than there are rows, so row + 1 gives the end of this
            // row's candidates.
            val count = model.rowStart[row + 1] - start
            if (!filterWordCompletions) {
                val result = ArrayList<AssociationCandidate>(min(16, count))
                // Without filtering, the first sixteen candidates of the row are returned as
                // stored.
                for (offset in 0 until min(16, count)) {
                    result.add(baseCandidate(model, start + offset))
                }
                return result
            }
            // A single-character backoff from a longer context is skipped when the row's next-word share is low.
            if (length == 1 && tail.length >= 2 && model.rowNextWordShare[row] < 0.15f) {
                return emptyList()
            }
            val result = ArrayList<AssociationCandidate>(min(16, count))
            for (offset in 0 until count) {
                if (result.size == 16) break
                // A set bit in rowMask drops the candidate at that offset; unset ones are kept
                // until sixteen are collected.
                if ((model.rowMask[row] and (1 shl offset)) == 0) {
                    result.add(baseCandidate(model, start + offset))
                }
            }
            return result
        }
        return emptyList()
    }

    private fun baseCandidate(model: BaseAssociationModel, index: Int): AssociationCandidate {
        // textStart is an offset array into the shared char buffer, so entry index spans
        // textStart[index] up to textStart[index + 1].
        val textStart = model.textStart[index]
        return AssociationCandidate(
            String(model.text, textStart, model.textStart[index + 1] - textStart),
            model.scores[index],
        )
    }

    /**
     * Uses the same backoff as matchBase but returns only the length of the longest matching tail
     * suffix, or 0.
     */
    private fun matchedOrderLength(model: BaseAssociationModel, text: String): Int {
        val tail = chineseTail(text)
        for (length in tail.length downTo 1) {
            if (Arrays.binarySearch(model.contexts, 0, model.contexts.size, tail.takeLast(length)) >= 0) {
                return length
            }
        }
        return 0
    }

    private fun matchWords(
        table: WordContinuationTable,
        text: String,
    ): Pair<Int, List<AssociationCandidate>>? {
        val tail = chineseTail(text)
        // Word contexts need at least two characters; the longest match wins, and at most four
        // candidates are returned with its length.
        for (length in tail.length downTo 2) {
            val row = findWordContext(table, tail, tail.length - length)
            if (row < 0) continue
            val start = table.rowStart[row]
            val count = min(4, table.rowStart[row + 1] - start)
            val result = ArrayList<AssociationCandidate>(count)
            for (offset in 0 until count) {
                val index = start + offset
                val textStart = table.textStart[index]
                result.add(
                    AssociationCandidate(
                        String(table.text, textStart, table.textStart[index + 1] - textStart),
                        table.scores[index],
                    ),
                )
            }
            return length to result
        }
        return null
    }

    // Binary search over the sorted context strings for tail.substring(from).
    private fun findWordContext(table: WordContinuationTable, tail: String, from: Int): Int {
        val contextStart = table.contextStart
        var low = 0
        // contextStart ends with one extra end offset, so the last row index is size - 2.
        var high = contextStart.size - 2
        while (low <= high) {
            val mid = (low + high) ushr 1
            val start = contextStart[mid]
            val contextLength = contextStart[mid + 1] - start
            val queryLength = tail.length - from
            // When one string is a prefix of the other, the shorter sorts first, as in
            // lexicographic order; the first differing char overrides this.
            var comparison = contextLength - queryLength
            for (offset in 0 until min(contextLength, queryLength)) {
                val difference = table.contextText[start + offset] - tail[from + offset]
                if (difference != 0) {
                    comparison = difference
                    break
                }
            }
            when {
                comparison < 0 -> low = mid + 1
                comparison > 0 -> high = mid - 1
                else -> return mid
            }
        }
        return -1
    }

    internal companion object {
        /**
         * Base scores are scaled by 0.7, while each personal source is weighted 0.15.
         */
        const val BASE_MODEL_WEIGHT = 0.7f
        const val PERSONAL_NGRAM_WEIGHT = 0.15f
        const val PERSONAL_KEYSTROKE_WEIGHT = 0.15f
        const val SCORE_DENOMINATOR = 0.4f
        const val PERSONAL_NGRAM_CONFIDENCE_OBSERVATIONS = 8f
    }
}
