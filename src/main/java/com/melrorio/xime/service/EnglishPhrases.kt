package com.melrorio.xime.service

import android.content.Context
import android.view.inputmethod.InputConnection
import com.melrorio.xime.glide.GlideLexicon
import java.io.IOException

object EnglishPhrases {
    data class Stamp(val path: String, val modified: Long, val length: Long)
    @Volatile var cache: Pair<Array<*>, Array<*>>? = null
    @Volatile var clean: HashSet<String>? = null

    /** Joins a run of jamo into one precomposed Hangul syllable, or null
     *  when they don't form one. */
    fun compose(jamo: List<Char>): String? {
        val simpleVowels = "\u314f\u3150\u3151\u3152\u3153\u3154\u3155\u3156\u3157\u315b\u315c\u3160\u3161\u3163"
        val finals = "\u0000\u3131\u3132\u3133\u3134\u3135\u3136\u3137\u3139\u313a\u313b\u313c\u313d\u313e\u313f\u3140\u3141\u3142\u3144\u3145\u3146\u3147\u3148\u314a\u314b\u314c\u314d\u314e"
        // The vowel at `at`, merged with the next jamo when the two form a
        // compound vowel; second is how many jamo it used.
        fun vowel(at: Int): Pair<Char, Int>? {
            val first = jamo.getOrNull(at)?.takeIf { it in simpleVowels } ?: return null
            val compound = HangulComposer.COMPOUND_VOWELS["$first${jamo.getOrNull(at + 1)}"]
            return if (compound != null) compound to 2 else first to 1
        }
        if (jamo.isEmpty()) return null
        if (jamo[0] in simpleVowels) {
            val (single, used) = vowel(0) ?: return null
            // A leading vowel stands alone only if it uses every jamo.
            return if (used == jamo.size) single.toString() else null
        }
        val initial = jamo[0]
        if (jamo.size == 1) return initial.toString()
        val (medial, used) = vowel(1) ?: return null
        val rest = jamo.drop(used + 1)
        val final = when (rest.size) {
            0 -> '\u0000'
            // Index 0 of finals is the no-final placeholder, so > 0 requires a real final
            // consonant.
            1 -> rest[0].takeIf { it != '\u0000' && finals.indexOf(it) > 0 } ?: return null
            2 -> HangulComposer.COMPOUND_FINALS["${rest[0]}${rest[1]}"] ?: return null
            else -> return null
        }
        val initialIndex = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e".indexOf(initial) * 21
        val medialIndex = "\u314f\u3150\u3151\u3152\u3153\u3154\u3155\u3156\u3157\u3158\u3159\u315a\u315b\u315c\u315d\u315e\u315f\u3160\u3161\u3162\u3163".indexOf(medial)
        // Precomposed syllables start at U+AC00: (initial × 21 + medial) × 28 + final
        return Char((medialIndex + initialIndex) * 28 + 44032 + finals.indexOf(final)).toString()
    }

    /** Whether the two characters before the cursor are a digit followed by `c`. */
    fun endsWithDigitAnd(connection: InputConnection, c: Char): Boolean {
        // Any exception from the connection, or fewer than two characters, gives false.
        val before = runCatching { connection.getTextBeforeCursor(2, 0)?.toString() }.getOrNull()
        if (before != null && before.length == 2 && before[1] == c) {
            val digit = before[0]
            // Both ASCII and fullwidth digits count.
            if (digit in '0'..'9' || digit in '\uff10'..'\uff19') return true
        }
        return false
    }

    /** Parses tab-separated lines of number, use count and last-seen millis. */
    fun parseNumberMemory(raw: String): NumberMemory {
        val now = System.currentTimeMillis()
        val map = LinkedHashMap<String, NumberMemory.Entry>()
        raw.lineSequence().forEach { line ->
            val columns = line.split('\t').takeIf { it.size == 3 } ?: return@forEach
            // Only ASCII digit strings of 4 to 15 characters are remembered.
            if (columns[0].length !in 4..15 || columns[0].any { it !in '0'..'9' }) return@forEach
            val count = columns[1].toIntOrNull() ?: return@forEach
            if (count <= 0) return@forEach
            val lastSeen = columns[2].toLongOrNull() ?: return@forEach
            // A number seen only once is dropped after 30 days; repeated ones are kept.
            if (count < 2 && now - lastSeen > 2_592_000_000L) return@forEach
            // A later line for the same number replaces the earlier values but keeps its original
            // position in the map.
            map[columns[0]] = NumberMemory.Entry(count, lastSeen)
        }
        return NumberMemory(map)
    }

    /** Display English next-word predictions */
    @Throws(IOException::class)
    fun predict(context: Context, word: String): List<String> {
        val w = word.lowercase().replace("'", "").replace("\u2019", "")
            .takeIf { it.isNotEmpty() && it.all { c -> c in 'a'..'z' } } ?: return emptyList()
        val db = GlideLexicon.bigrams(context)
        val keys = db.keys
        val wid = db.ids[w]
        val followers = if (wid != null) {
            // keys hold word id × 32768 + follower id, sorted, so one word's
            // followers form a single run
            val lo = wid * 32768
            val hi = 32768 + lo
            var at = db.keys.binarySearch(lo)
            // When lo itself is absent, binarySearch returns -(insertion point) - 1; this recovers
            // the first key at or above lo.
            if (at < 0) at = -at - 1
            val slots = ArrayList<Int>()
            while (at < keys.size && keys[at] < hi) {
                slots.add(at)
                at++
            }
            // The sort is stable, so followers with equal counts keep key order. Only the top 30
            // by count go on to the filter, so fewer than 10 may come out.
            slots.sortedWith(compareByDescending<Int> { db.counts[it] }).take(30).map { db.words[keys[it] - lo] }
        } else {
            emptyList()
        }
        // letters only: contraction tokens (i'm, you'll, ...) stay out of the set
        fun alpha(k: String) = k.all { it in 'a'..'z' }
        // Double-checked under the lock, so the word list is read at most once per process; clean
        // is volatile so other threads see the finished set.
        val clean = clean ?: synchronized(this) {
            clean ?: java.io.InputStreamReader(
                context.applicationContext.assets.open("english.txt"), Charsets.UTF_8
            ).buffered().use { r -> r.lineSequence().map { it.lowercase() }.filter(::alpha).toHashSet() }
                .also { clean = it }
        }
        val fm = GlideLexicon.contractions(context)
        // only words from the word list; of single letters only a and i pass
        return followers.filter { it in clean && (it.length > 1 || it == "a" || it == "i") }
            .map { if (it == "i") "I" else fm.display(it) }
            .distinct().take(10)
    }

}
