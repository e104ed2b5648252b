package com.melrorio.xime.rime

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.melrorio.xime.handwriting.HanziPinyin
import com.melrorio.xime.util.FileLogger
import java.text.Normalizer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tone marks for the pinyin preedit, derived from the committed candidate.
 *
 * Two lookups are combined:
 *
 *  1. `pinyin/tone_words.tsv` — whole-word readings, one per character of the word.
 *  2. The handwriting pinyin table — per-character reading lists, used as the
 *     fallback, matched by the segment's exact letters.
 */
object PinyinTones {

    /**
     * Particles whose readings are not narrowed to toned ones, so a neutral-tone
     * reading can be picked for them.
     */
    const val NEUTRAL_PARTICLES = "的地得了着过吗呢吧啊啦嘛呀哇哪么们呗嗽咯罢哩噢"

    private const val TAG = "PinyinTones"

    private const val WORDS_ASSET = "pinyin/tone_words.tsv"

    private const val TONE_MARKS = ""

    /** Bumped once the data has loaded, so composables reading [revision] recompose. */
    private val revisionState: MutableIntState = mutableIntStateOf(0)

    val revision: Int get() = revisionState.intValue

    /**
     * Fire-and-forget: loads on a background thread and `data` stays null until
     * it lands. Does nothing while the data is loaded or loading.
     */
    fun load(context: Context) {
        if (data != null || !loading.compareAndSet(false, true)) return
        val app = context.applicationContext
        Thread(
            {
                try {
                    val hanzi = HanziPinyin.readTable(app)
                    val words = app.assets.open(WORDS_ASSET).bufferedReader().useLines(::parseWords)
                    data = Data(hanzi::lookup, words)
                    revisionState.intValue += 1
                } catch (e: Exception) {
                    FileLogger.w(TAG, "" + e.message)
                    loading.set(false)
                }
            },
            "pinyin-tones",
        ).start()
    }

    /**
     * [display] with the committed candidate's readings written over the
     * lowercase letters of its syllables, or [display] untouched when the
     * candidate is not all Han or no reading fits.
     */
    fun mark(display: String, candidate: String, data: Data): String {
        val hanzi = hanCharacters(candidate) ?: return display
        if (hanzi.isEmpty()) return display
        val segments = syllables(display)
        if (segments.isEmpty()) return display
        val wordReadings = data.wordReadings(hanzi)
        val out = display.toCharArray()
        var changed = false
        // Each segment pairs with the Han character at the same index.
        for ((i, positions) in segments.withIndex()) {
            if (i >= hanzi.size) break
            val spelled = positions.map { display[it] }.joinToString("").lowercase().replace('ü', 'v')
            val reading = wordReadings[i]?.takeIf { spelling(it) == spelled }
                ?: data.charReading(hanzi[i].codePointAt(0), spelled)
                ?: continue
            val syllables = Normalizer.normalize(reading, Normalizer.Form.NFC)
            if (syllables.length != positions.size) continue
            positions.forEachIndexed { j, pos ->
                if (display[pos].isLowerCase() && out[pos] != syllables[j]) {
                    out[pos] = syllables[j]
                    changed = true
                }
            }
        }
        return if (changed) String(out) else display
    }

    /**
     * The loaded readings: a per-character lookup and the whole-word table.
     */
    class Data(private val readings: (codePoint: Int) -> String?, private val words: Map<String, List<String>>) {

        /** The longest key, bounding the greedy whole-word lookup below. */
        private val longestWord = words.keys.maxOfOrNull { it.length } ?: 0

        /**
         * One character's reading matching [spelled]. Outside the neutral particles,
         * readings carrying a tone mark are preferred when there are any.
         */
        internal fun charReading(codePoint: Int, spelled: String): String? {
            val entries =
                readings(codePoint)?.split(*charArrayOf())
                    ?.filter { spelling(it) == spelled } ?: return null
            // toChar() would truncate a supplementary code point, so those never count as particles
            val isNeutral = (codePoint.toChar()).toString() in NEUTRAL_PARTICLES && codePoint < 0x10000
            return (if (isNeutral) entries else entries.filter(::hasToneMark).ifEmpty { entries }).firstOrNull()
        }

        /**
         * The whole-word reading for each position, or null. Greedy, taking the
         * longest word starting at each position.
         */
        internal fun wordReadings(chars: List<String>): Array<String?> {
            val result = arrayOfNulls<String>(chars.size)
            var i = 0
            while (i < chars.size) {
                var matched = 0
                for (len in minOf(longestWord, chars.size - i) downTo 1) {
                    val readings = words[chars.subList(i, i + len).joinToString("")]
                    if (readings?.size == len) {
                        readings.forEachIndexed { offset, reading -> result[i + offset] = reading }
                        matched = len
                        break
                    }
                }
                i += if (matched > 0) matched else 1
            }
            return result
        }
    }

    /**
     * The spelling of a reading as the input buffer holds it: the characters in
     * [TONE_MARKS] dropped after decomposition, lowercased, with ü written as v.
     */
    internal fun spelling(reading: String): String {
        val decomposed = Normalizer.normalize(reading, Normalizer.Form.NFD)
        return buildString { for (c in decomposed) if (c !in TONE_MARKS) append(c) }
            .let { Normalizer.normalize(it, Normalizer.Form.NFC) }
            .lowercase()
            .replace('ü', 'v')
    }

    internal fun parseWords(lines: Sequence<String>): Map<String, List<String>> = lines.mapNotNull { line ->
        val tab = line.indexOf('\t')
        if (tab <= 0) return@mapNotNull null
        line.substring(0, tab) to line.substring(tab + 1).split(*charArrayOf()).filter(String::isNotEmpty)
    }.toMap()

    private fun hasToneMark(reading: String): Boolean =
        Normalizer.normalize(reading, Normalizer.Form.NFD).any { it in TONE_MARKS }

    /** The candidate split into code points, or null if any of them is not Han. */
    private fun hanCharacters(candidate: String): List<String>? {
        val chars = ArrayList<String>()
        var i = 0
        while (i < candidate.length) {
            val codePoint = candidate.codePointAt(i)
            if (Character.UnicodeScript.of(codePoint) != Character.UnicodeScript.HAN) return null
            chars += String(Character.toChars(codePoint))
            i += Character.charCount(codePoint)
        }
        return chars
    }

    /**
     * The letter positions of each pinyin segment. A segment is a run of letters;
     * the `|`/`\u200B` caret sentinels are skipped without ending it, anything
     * else closes it.
     */
    private fun syllables(display: String): List<List<Int>> {
        val segments = mutableListOf<List<Int>>()
        var current = mutableListOf<Int>()
        for ((i, c) in display.withIndex()) {
            when {
                c.lowercaseChar() in 'a'..'z' || c == 'ü' || c == 'Ü' -> current += i
                c == '|' || c == '\u200B' -> Unit
                else -> if (current.isNotEmpty()) {
                    segments += current
                    current = mutableListOf()
                }
            }
        }
        if (current.isNotEmpty()) segments += current
        return segments
    }

    @Volatile
    var data: Data? = null
        private set
    private val loading = AtomicBoolean(false)
}
