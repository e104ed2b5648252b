package com.melrorio.xime.glide

import android.content.Context
import com.melrorio.xime.association.EnglishContractionCompletion
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.settings.DoublePinyinScheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The words glide typing decodes against, and the decoders built on them: English words
 * (assets/english.txt, one word a line, most frequent first) and pinyin words
 * (assets/glide/pinyin_words.tsv: kind, word, syllables split by spaces) with the pinyin
 * syllables as the fallback for reads no word covers; and what follows an English word
 * (assets/glide/english_bigrams.tsv: word, the word after it, how often).
 */
object GlideLexicon {
    @Volatile
    private var englishWords: List<String>? = null

    @Volatile
    private var pinyinWords: List<List<String>>? = null

    /**
     * English word pairs: [words] by id, [ids] by word; [keys] hold word id × 32768 + follower id,
     * sorted, [counts] how often each pair was seen.
     */
    class Bigrams(val words: List<String>, val ids: Map<String, Int>, val keys: IntArray, val counts: IntArray)

    /** English contractions by their letters ("dont" is shown "don't"). */
    class Contractions(private val byLetters: Map<String, String>) {
        fun display(word: String): String = byLetters[word] ?: word
    }

    @Volatile
    private var bigramTable: Bigrams? = null

    @Volatile
    private var contractionTable: Contractions? = null

    /** The last decoder built for each schema ("en", "py", "sp"), with what it was built for. */
    private val decoders = HashMap<String, Pair<List<Any?>, GlideDecoder>>()

    /** Loads the English word list (assets/english.txt, one word a line) once, off the main thread. */
    suspend fun preload(context: Context) {
        if (englishWords != null) return
        withContext(Dispatchers.IO) { english(context) }
    }

    private fun english(context: Context): List<String> = englishWords ?: synchronized(this) {
        englishWords ?: context.applicationContext.assets.open("english.txt").bufferedReader().useLines { lines ->
            lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
        }.also { englishWords = it }
    }

    /** The English word pairs, read once. */
    fun bigrams(context: Context): Bigrams = bigramTable ?: synchronized(this) {
        bigramTable ?: context.applicationContext.assets.open("glide/english_bigrams.tsv").bufferedReader().useLines { lines ->
            val words = ArrayList<String>()
            val ids = HashMap<String, Int>()
            fun id(word: String) = ids.getOrPut(word) { words.add(word); words.size - 1 }
            val pairs = sortedMapOf<Int, Int>()
            lines.filter { !it.startsWith("#") }.map { it.split('\t') }.filter { it.size == 3 }.forEach { (word, next, count) ->
                val key = id(word.lowercase()) * 32768 + id(next.lowercase())
                pairs[key] = (pairs[key] ?: 0) + (count.toIntOrNull() ?: 0)
            }
            Bigrams(words, ids, pairs.keys.toIntArray(), pairs.values.toIntArray())
        }.also { bigramTable = it }
    }

    /** The contractions of the English word list (its words with an apostrophe), by their letters; built once. */
    fun contractions(context: Context): Contractions = contractionTable ?: Contractions(
        english(context).filter { '\'' in it }.associateBy { it.replace("'", "") }
            .filterKeys { it !in EnglishContractionCompletion.PLAIN_WORDS },
    ).also { contractionTable = it }

    /** The syllables of each pinyin word of the table, in its order. */
    private fun pinyin(context: Context): List<List<String>> = pinyinWords ?: synchronized(this) {
        pinyinWords ?: context.applicationContext.assets.open("glide/pinyin_words.tsv").bufferedReader().useLines { lines ->
            lines.filter { !it.startsWith("#") }.mapNotNull { it.split('\t').getOrNull(2) }
                .map { it.trim().split(' ').filter(String::isNotEmpty) }.filter { it.isNotEmpty() }.toList()
        }.also { pinyinWords = it }
    }

    /** The glide keyboard of the letter keys' bounds: their centres, the median key width as unit. */
    fun keyboard(keys: Map<Char, LetterKeyRect>): GlideKeyboard {
        val widths = keys.values.map { it.width }.sorted()
        val unit = widths.getOrNull(widths.size / 2)?.takeIf { it > 0f } ?: 1f
        return GlideKeyboard(unit, keys.mapValues { (_, r) -> (r.x + r.width / 2f) to (r.y + r.height / 2f) })
    }

    /** The keys English words are spelled with. */
    fun englishKeyChars(context: Context): Set<Char> = english(context).flatMapTo(HashSet()) { it.asIterable() }

    /** The keys pinyin (or the [doublePinyin] codes of its syllables) is spelled with. */
    fun glideKeyChars(context: Context, doublePinyin: DoublePinyinScheme?): Set<Char> =
        pinyinSegmentFallback(context, doublePinyin).flatMapTo(HashSet()) { it.asIterable() }

    /**
     * The syllables a glide may be read as when no word fits: the table's syllables first (its
     * order stands for how common they are), then the engine's other syllables; in
     * [doublePinyin] codes when a scheme is given.
     */
    fun pinyinSegmentFallback(context: Context, doublePinyin: DoublePinyinScheme?): List<String> {
        val engine = if (RimeEngine.isInitialized()) runCatching { RimeEngine.instance.pinyinSyllables() }.getOrNull() else null
        val syllables = (pinyin(context).flatten() + engine.orEmpty()).filter { s -> s.all { it in 'a'..'z' } }.distinct()
        return if (doublePinyin == null) syllables else syllables.mapNotNull(doublePinyin::code).distinct()
    }

    /**
     * The decoder of [schema] ("en" English words, "py" full pinyin, "sp" double pinyin in
     * [variant]) on [keyboard]'s keys among [keyChars], built once for the same arguments.
     */
    internal fun cachedDecoder(
        schema: String,
        variant: DoublePinyinScheme?,
        keyboard: GlideKeyboard,
        segmentFallback: List<String>? = null,
        keyChars: Set<Char>,
    ): GlideDecoder {
        val key = listOf(variant?.id, keyboard, segmentFallback, keyChars)
        synchronized(decoders) { decoders[schema]?.takeIf { it.first == key }?.let { return it.second } }
        val words = when (schema) {
            "en" -> englishWords.orEmpty()
            else -> pinyinWords.orEmpty().mapNotNull { syllables ->
                if (variant == null) syllables.joinToString("")
                else syllables.map { variant.code(it) ?: return@mapNotNull null }.joinToString("")
            }
        }
        val keys = GlideKeyboard(keyboard.keyUnit, keyboard.centers.filterKeys { it in keyChars })
        val decoder = GlideDecoder(keys, words, 1.5f, segmentFallback, 0.75f)
        synchronized(decoders) { decoders[schema] = key to decoder }
        return decoder
    }

    /**
     * The words a finished stroke ([xs], [ys] in the keys' space) reads as, best first: pinyin
     * codes (or [doublePinyin] codes) when [chinese], else English words.
     */
    fun decodeStroke(
        context: Context,
        keyboard: GlideKeyboard,
        doublePinyin: DoublePinyinScheme?,
        left: String?,
        chinese: Boolean,
        xs: FloatArray,
        ys: FloatArray,
    ): List<String> {
        val decoder = if (chinese) {
            cachedDecoder(
                schema = if (doublePinyin != null) "sp" else "py",
                variant = doublePinyin,
                keyboard = keyboard,
                segmentFallback = pinyinSegmentFallback(context, doublePinyin),
                keyChars = glideKeyChars(context, doublePinyin),
            )
        } else {
            cachedDecoder("en", null, keyboard, keyChars = englishKeyChars(context))
        }
        return decoder.decode(xs, ys, 6).map { it.word }
    }
}
