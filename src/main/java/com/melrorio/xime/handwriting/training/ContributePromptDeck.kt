/*
 * Builds practice prompt decks for a contribute mode from plain strings: built-in lists,
 * tab-separated word tables, pasted text, and English or pinyin corpora. Table input is parsed by
 * rows(). The builders then give each prompt an id of the form contribute:category:text,
 * deduplicate, and reorder through shuffled(), which seeds java.util.Random from the caller, so
 * one seed always yields one order. pools() produces the Pools that handwriting() interleaves, and
 * firstUnwritten() picks where to resume in a finished deck. The object holds only regexes and a
 * word set, so calls share no mutable state.
 */
package com.melrorio.xime.handwriting.training

import java.io.IOException
import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.Random

/**
 * 贡献者模式的练习清单（纯函数）。
 *
 * 没有任何 Android/ONNX/Activity 依赖，可纯 JVM 测试。这里只收字符串。
 */
object ContributePromptDeck {

    /** 把内置练习清单包成贡献包：改用 contribute 前缀的 id，按 id 去重后整体打乱。 */
    fun fromBuiltin(all: List<TrainingPrompt>, category: String, seed: Long): List<TrainingPrompt> =
        shuffled(seed, all.map { p ->
            p.copy(id = "contribute:$category:${p.label}", hint = null, kind = category)
        }.distinctBy { it.id })

    /** 从 [start] 起循环找第一条还没写过的题目下标；全都写过时返回 [start]（夹在合法范围内）。 */
    fun firstUnwritten(prompts: List<TrainingPrompt>, start: Int, written: (String) -> Boolean): Int {
        // An empty list returns 0, which is not a valid index, so callers must check for emptiness
        // first.
        if (prompts.isEmpty()) return 0
        // Out-of-range starts are clamped: start 7 with 5 prompts begins at 4, and a negative
        // start begins at 0.
        val from = start.coerceIn(0, prompts.size - 1)
        for (i in 0 until prompts.size) {
            // The scan wraps around: with 5 prompts and from = 3 it visits 3, 4, 0, 1, 2.
            val index = (from + i) % prompts.size
            if (!written(prompts[index].id)) return index
        }
        return from
    }

    /**
     * 写字出题池：按站位 "PCWCCRWCCW" 轮流从各池抽题，不把优先字一口气写完。
     *
     * P 池耗尽后该站改抽常用字池；其他池耗尽时跳过该站。
     */
    fun handwriting(pools: Pools, seed: Long): ArrayList<TrainingPrompt> {
        // Each pool is shuffled with the seed XORed by its own constant, so the pools get
        // independent but reproducible orders from one seed.
        val queues = mapOf(
            'P' to ArrayDeque(shuffled(seed xor 1L, pools.priority)),
            'C' to ArrayDeque(shuffled(seed xor 2L, pools.common)),
            'R' to ArrayDeque(shuffled(seed xor 3L, pools.rare)),
            'W' to ArrayDeque(shuffled(seed xor 4L, pools.words)),
        )
        val slots = "PCWCCRWCCW"
        // The capacity is the total before deduplication, so out can end up shorter.
        val out = ArrayList<TrainingPrompt>(queues.values.sumOf { it.size })
        val seen = HashSet<String>()
        // Every slot letter has its own queue, so each pass over the slots removes at least one
        // prompt while any queue is non-empty, and the loop ends.
        while (queues.values.any { it.isNotEmpty() }) {
            for (slot in slots) {
                // An empty P queue falls back to C while C still has items, and any other empty
                // slot is skipped. A full pass of ten slots draws 1 P, 5 C, 3 W and 1 R.
                val q = queues.getValue(slot).ifEmpty {
                    (if (slot == 'P') queues.getValue('C') else null)?.takeIf { it.isNotEmpty() }
                } ?: continue
                val p = q.removeFirst()
                // 一个字常在多张表出现，按 id 去重
                if (seen.add(p.id)) out += p
            }
        }
        return out
    }

    /** 文章按字出题（段落模式）：跳过空白与控制字符，单字去重（一篇文里多次出现只取第一次）。 */
    fun paragraph(text: String): ArrayList<TrainingPrompt> {
        // LinkedHashSet keeps the order in which each character first appears in the text.
        val seen = LinkedHashSet<String>()
        var i = 0
        while (i < text.length) {
            // Stepping by code point keeps a surrogate-pair character together as one prompt
            // instead of two broken halves.
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            if (Character.isWhitespace(cp) || Character.isSpaceChar(cp) || Character.isISOControl(cp)) {
                continue
            }
            seen.add(String(Character.toChars(cp)))
        }
        return ArrayList(seen.map { ch ->
            val cp = ch.codePointAt(0)
            val (category, type) = when (Character.UnicodeScript.of(cp)) {
                Character.UnicodeScript.HAN -> "char" to TrainingPromptType.Chinese
                Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA ->
                    "kana" to TrainingPromptType.Kana
                else -> when {
                    // Only ASCII letters and digits count as latin; full-width digits and
                    // punctuation fall through to text/Custom.
                    cp < 0x80 && Character.isLetterOrDigit(cp) -> "latin" to TrainingPromptType.Latin
                    else -> "text" to TrainingPromptType.Custom
                }
            }
            TrainingPrompt(
                id = "contribute:$category:$ch",
                type = type,
                label = ch,
                source = "contribute",
                kind = category,
            )
        })
    }

    // ---------------- 手滑体（英文 glide）----------------

    /**
     * 从词表前 5000 行里筛出能当手滑练习的词：全小写 3..10 位、含元音、不在 [ENGLISH_BLOCK] 里。
     */
    fun englishGlide(corpusLines: Sequence<String>, seed: Long): List<GlidePrompt> = shuffled(seed, corpusLines
        .take(5_000)
        .map { it.substringBefore(' ').substringBefore('\t').trim() }
        .filter { it.matches(ENGLISH_WORD) && HAS_VOWEL in it && it !in ENGLISH_BLOCK }
        .distinct()
        .map { GlidePrompt(it) }
        .toList())

    // ---------------- 拼音练习（滑屏选拼音）----------------

    /** 滑行练习的一题：要滑出的字母串与显示的标签。 */
    data class GlidePrompt(val letters: String, val label: String = "")

    /** 拼音练习的出题单元：从词表行取拼音（去空格、须为小写字母串），按拼音去重后打乱。 */
    fun pinyinGlide(rawLines: Sequence<String>, seed: Long): List<GlidePrompt> {
        // rows() has no column-count guard for the pinyin, so rows with fewer than three columns
        // are dropped here. Column 2 loses its spaces and must be 2–16 lowercase letters, so "ni
        // hao" becomes "nihao". Column 1 is the label, and the first row for each pinyin is kept.
        val deck = rows(rawLines)
            .filter { it.size >= 3 }
            .mapNotNull { cols ->
                cols[2].replace(" ", "").takeIf { it.matches(PINYIN_LETTERS) }?.let { GlidePrompt(it, cols[1].trim()) }
            }
            .distinctBy { it.letters }
            .toList()
        return shuffled(seed, deck)
    }

    /**
     * 基础拼音 lookup：词表的 词→全拼（同词取首条）优先，查不到再用第二张表的 字→拼音。
     */
    @Throws(IOException::class)
    fun pinyinLookup(rawTxt: Sequence<String>, dzRows: Sequence<String>): (String) -> String? {
        val first = HashMap<String, String>()
        // rows() guarantees two columns, so cols[1] is safe; it[1] is the word.
        for (cols in rows(rawTxt).filter { it[1].isNotBlank() }) {
            val full = cols.getOrNull(2)?.replace(" ", "") ?: continue
            // putIfAbsent keeps the first row for a word, and two-column rows without pinyin were
            // skipped above.
            if (full.isNotEmpty()) first.putIfAbsent(cols[1].trim(), full)
        }
        // 第二张表：取首个读音（/ 分隔），去声调，ü 记作 v，只留 a-z
        val first2 = HashMap<String, String>()
        for (row in dzRows) {
            val cols = row.split('\t')
            if (cols.size < 2 || cols[1].isBlank()) continue
            // With no '/', the whole column is used, so "hǎo/hào" gives "hǎo" and "hǎo" stays
            // "hǎo".
            val pron = cols[1].substringBefore('/', cols[1]).trim().lowercase(Locale.ROOT)
            // NFD splits ǜ into u, U+0308 and U+0300. The umlaut pair becomes v and the tone mark
            // fails the a–z filter, so "lǜ" gives "lv".
            val p = Normalizer.normalize(pron, Normalizer.Form.NFD)
                .replace("u\u0308", "v")
                .filter { it in 'a'..'z' }
            first2.putIfAbsent(cols[0], p)
        }
        // The returned closure captures both maps and only falls back to the character table when
        // the word table has no entry.
        return { key -> first[key] ?: first2[key] }
    }

    // ---------------- 自选（拖文件 / 粘文本）----------------

    /** 自选文本的出题结果：超过 8 个码位的词计入 [tooLong] 并跳过。 */
    data class Own(val prompts: ArrayList<TrainingPrompt>, val tooLong: Int, val unknown: Int)

    /** Which deck the contribute mode draws from. */
    enum class Choice(val title: String) {
        Random("随机出题"),
        Paragraph("整段文章"),
        Own("自选字词"),
    }

    /**
     * 写字出题池：每行 `池\t字词[\t来源]`，池为 P(优先)/C(常用)/R(生僻)/W(词)；[themes] 并入词池。
     * 一行都读不出时抛 [IOException]。
     */
    fun pools(lines: List<String>, themes: List<TrainingPrompt>): Pools {
        val pools = Pools(ArrayList(), ArrayList(), ArrayList(), ArrayList())
        rows(lines.asSequence()).forEach { cols ->
            val text = cols[1].trim()
            if (text.isEmpty()) return@forEach
            val prompt = prompt(if (text.isOneHan()) "char" else "word", text, cols.getOrNull(2))
            // Only the first letter of the trimmed, upper-cased pool column counts, so "p" and
            // "Priority" both go to P. Rows whose letter is not P, C, R or W are dropped silently.
            when (cols[0].trim().uppercase(Locale.ROOT).firstOrNull()) {
                'P' -> pools.priority += prompt
                'C' -> pools.common += prompt
                'R' -> pools.rare += prompt
                'W' -> pools.words += prompt
            }
        }
        // This check runs before themes are added, so themes alone cannot prevent the exception.
        if (pools.priority.size + pools.common.size + pools.rare.size + pools.words.size == 0) {
            throw IOException("写字出题池是空的")
        }
        pools.words += themes
        return pools
    }

    /** 写字出题的四个池。 */
    data class Pools(
        val priority: ArrayList<TrainingPrompt>,
        val common: ArrayList<TrainingPrompt>,
        val rare: ArrayList<TrainingPrompt>,
        val words: ArrayList<TrainingPrompt>,
    )

    /**
     * Builds a deck from free text: tokens are already trimmed and distinct. A run longer than 8
     * code points is counted in tooLong and dropped, and unknown is always returned as 0.
     */
    fun ownHandwriting(text: String): Own {
        val tokens = ownTokens(text)
        var tooLong = 0
        val prompts = tokens.mapNotNullTo(ArrayList<TrainingPrompt>()) { run ->
            if (run.codePointCount(0, run.length) > 8) {
                tooLong++
                return@mapNotNullTo null
            }
            val category = if (run.isOneHan()) "char" else "word"
            // The type is Chinese only when every code point is Han: "你好" is Chinese, while "ok啊"
            // is Custom.
            val allHan = run.codePoints().allMatch { Character.UnicodeScript.of(it) == Character.UnicodeScript.HAN }
            TrainingPrompt(
                id = "contribute:$category:$run",
                type = if (allHan) TrainingPromptType.Chinese else TrainingPromptType.Custom,
                label = run,
                source = "contribute",
                hint = "自己选的",
                kind = category,
            )
        }
        return Own(prompts, tooLong, 0)
    }

    /** 按分隔符切词，去首尾空白、去空串、去重。 */
    fun ownTokens(text: String): List<String> =
        text.split(OWN_SEPARATORS).map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    /**
     * Counts code points rather than chars, so a supplementary-plane Han character stored as two
     * chars still counts as one.
     */
    fun String.isOneHan(): Boolean =
        codePointCount(0, length) == 1 && Character.UnicodeScript.of(codePointAt(0)) == Character.UnicodeScript.HAN

    fun seedOf(key: String, salt: String): Long {
        // A key of up to 16 hex digits is read as an unsigned value, so "ff" gives 255 and values
        // above Long.MAX_VALUE wrap negative. Any other key falls back to its hashCode.
        val base = key.toULongOrNull(16)?.toLong() ?: key.hashCode().toLong()
        return salt.hashCode().toLong() xor base
    }

    // ---------------- 内部 ----------------

    val OWN_SEPARATORS = Regex("[\\s,，、;；。.!！?？/|]+")

    val LETTERS = Regex("[a-z]{2,16}")

    /**
     * Matching is against whole words only, so words that merely contain one of these still pass.
     */
    val ENGLISH_BLOCK = setOf(
        "sex", "sexy", "porn", "xxx", "teen", "teens", "gay", "lesbian", "naked", "nude", "fetish", "cialis",
        "viagra", "casino", "poker", "gambling", "escort", "fuck", "shit", "damn", "ass", "bitch",
    )

    val ENGLISH_WORD = Regex("[a-z]{3,10}")

    /**
     * This is used with `in`, which checks containment, so a single a, e, i, o, u or y anywhere in
     * the word qualifies.
     */
    val HAS_VOWEL = Regex("[aeiouy]")

    /**
     * The two-letter minimum excludes one-letter syllables such as "a".
     */
    val PINYIN_LETTERS = Regex("[a-z]{2,16}")

    fun prompt(category: String, text: String, source: String?) = TrainingPrompt(
        id = "contribute:$category:$text",
        type = TrainingPromptType.Chinese,
        label = text,
        source = "contribute",
        hint = source,
        kind = category,
    )

    /** 词表行：跳过空行与 # 注释，按制表符切列，至少两列。 */
    fun rows(lines: Sequence<String>): Sequence<List<String>> = lines
        .filter { it.isNotBlank() && !it.startsWith('#') }
        .map { it.split('\t') }
        .filter { it.size >= 2 }

    /** 用固定种子打乱，结果可复现。 */
    fun <T> shuffled(seed: Long, list: List<T>): List<T> {
        val random = Random(seed)
        // The shuffle works on a fresh mutable copy, so the caller's list keeps its order.
        val out = list.toMutableList()
        Collections.shuffle(out, random)
        return out
    }
}
