/*
 * Pure computations for T9 glide typing. DIGIT and digits turn letters into keypad digits, GRID
 * gives each digit key a column and row, and straightLine uses GRID to reduce a key path to its
 * turning points. codeEntries, alternativesWithSyllable and preferJoint compare straightened paths
 * and readings to filter, extend or reorder candidate spellings, and they get dictionary data only
 * through the lambdas passed in. keyboard and the turnDigits helpers work on a LetterKeyRect map:
 * keyAt hit-tests a touch, and turnDigitsAdd builds a digit string without repeats. The only state
 * is the two lookup tables, which are built once.
 */
package com.melrorio.xime.glide

import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.settings.DoublePinyinScheme

/**
 * T9 滑行的纯计算部分:字母到数字键的映射、九宫格路径拉直、拼写转数字串,以及候选的重排与补充。
 */
object T9Glide {

    data class LineReading(val pinyin: String, val spelling: String, val code: String, val digits: Int)

    /** 键→数字:abc=2…wxyz=9、v=8。 */
    val DIGIT: HashMap<Char, Char> = hashMapOf<Char, Char>().apply {
        /**
         * The group index gives the digit, so "abc" at index 0 maps to '2' and "wxyz" at index 7
         * maps to '9'.
         */
        listOf("abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz").forEachIndexed { i, g ->
            for (j in g.indices) put(g[j], '2' + i)
        }
        put('v', '8')
    }

    /** 数字键 → (列, 行):九宫格中 '1' 在左上角。 */
    val GRID: Map<Char, Pair<Int, Int>> = ('1'..'9').associateWith {
        val n = it - '1'
        n % 3 to n / 3
    }

    /**
     * 拉直:先合并连续重复的键,再删去与前后两键共线且恰在两者正中的中间键。
     */
    internal fun straightLine(path: String): String {
        val out = StringBuilder()
        // The first pass collapses runs, so "2233" becomes "23"; the midpoint test below depends
        // on neighbours being distinct.
        for (c in path) { if (out.isEmpty() || out.last() != c) out.append(c) }
        val s = out.toString()
        val q = StringBuilder(s)
        var i = 1
        // Example: in "159", '5' at (1,1) is the midpoint of (0,0) and (2,2), so the result is
        // "19". After a deletion, i steps back so the previous key is tested against its new
        // neighbour.
        while (i < q.length - 1) {
            val a = GRID[q[i - 1]]; val b = GRID[q[i]]; val c = GRID[q[i + 1]]
            if (a != null && b != null && c != null &&
                a.first + c.first == b.first * 2 &&
                a.second + c.second == b.second * 2
            ) { q.deleteCharAt(i); if (i > 1) i-- } else i++
        }
        return q.toString()
    }

    /**
     * 把每组音节拼写(排序后)转成数字串并附上原序号;给了双拼方案时按方案编码,
     * 任一音节无编码或含无数字键的字母则跳过,相同数字串只保留第一条。
     */
    internal fun codeEntries(comboSpelling: List<List<String>>, scheme: DoublePinyinScheme?): List<Pair<String, Int>> =
        comboSpelling.withIndex().sortedBy { it.value.size }.mapNotNull { (rank, spelling) ->
            val code = if (scheme == null) spelling.joinToString("")
            else spelling.map { scheme.code(it) }.takeIf { !it.contains(null) }?.joinToString("") ?: return@mapNotNull null
            val digit = digits(code) ?: return@mapNotNull null
            Pair(digit, rank)
        }.distinctBy { it.first }

    fun keyboard(rects: LinkedHashMap<Char, LetterKeyRect>): GlideKeyboard {
        // Medians of width and height; for an even count this takes the upper one (4 keys gives
        // index 2). An empty map throws here.
        val widths = rects.values.map { bounds -> bounds.width }.sorted()
        val heights = rects.values.map { bounds -> bounds.height }.sorted()
        val width = widths[widths.size / 2]
        val height = heights[heights.size / 2]
        val thresh = (width + height) / 2f
        val centers = rects.mapValues { (_, bounds) -> bounds.x + bounds.width / 2f to bounds.y + bounds.height / 2f }
        return GlideKeyboard(thresh, centers)
    }

    @JvmName("turnDigits\$add")
    fun turnDigitsAdd(digits: StringBuilder, key: Char?) {
        if (key == null) return
        // A null key (touch outside every key) is ignored, and repeats of the last digit are
        // dropped, so dwelling on one key adds it once.
        if (digits.isEmpty() || digits.last() != key) digits.append(key)
    }

    /** 触点 → 落在哪个键的边界内(键外返回 null)。 */
    @JvmName("turnDigits\$keyAt")
    fun turnDigitsKeyAt(rects: LinkedHashMap<Char, LetterKeyRect>, x: Float, y: Float): Char? =
        rects.entries.firstOrNull { (_, bounds) ->
            x >= bounds.x && x < bounds.x + bounds.width && y >= bounds.y && y < bounds.y + bounds.height
        }?.key

    fun digits(code: String): String? {
        val out = StringBuilder()
        // A single letter without a digit makes the whole result null; an empty code gives "".
        for (character in code) out.append(DIGIT[character] ?: return null)
        return out.toString()
    }

    /**
     * 首候选之外的异读备选:最多取两条与首候选读音不同的拼写;没有待定音节时,
     * 再从拉直路径相同的拼写中补一条读音尚未出现的。
     */
    internal fun alternativesWithSyllable(
        lines: List<String>,
        pend: String,
        spellings: (String) -> Iterable<String>,
        workspace: (String) -> Iterable<String>,
        toneless: (String) -> String?,
        reading: (String) -> String?,
    ): List<Pair<String, String>> {
        val flat = lines.firstOrNull()
        var leading = emptyList<Pair<String, String>>()
        if (flat != null) {
            // The reading of the top line with the pending syllable prefixed; spellings whose
            // reading equals this are not alternatives.
            val pinyin = toneless(pend + flat)
            val spellingVisit = StringBuilder().apply { for (char in flat) if (isEmpty() || last() != char) append(char) }.toString()
            // Candidates come first from spellings of the top line with repeats collapsed, then
            // from the other lines. Distinct readings are kept in that order, and a null reading
            // drops the spelling.
            leading = (spellings(spellingVisit).asSequence() + lines.asSequence().drop(1))
                .filter { it != flat }
                .distinct()
                .mapNotNull { spelling ->
                    val plain = toneless(pend + spelling) ?: return@mapNotNull null
                    if (plain == pinyin) null else spelling to plain
                }
                .distinctBy { it.second }
                .toList()
        }
        val firm = leading.take(2)
        if (pend.isEmpty()) {
            val top = lines.firstOrNull()
            if (top != null) {
                // Readings and spellings already used; extra must differ from both.
                val plains = firm.map { it.second } + listOfNotNull(toneless(top))
                val seen = firm.map { it.first } + top
                val chain = straightLine(top)
                // Candidates with the same straightened path as the top line come first, then the
                // other lines. Readings here come from reading, not toneless, and only the first
                // new one is appended.
                val extra = (workspace(chain).asSequence().filter { straightLine(it) == chain } + lines.asSequence().drop(1))
                    .filter { it !in seen }
                    .mapNotNull { spelling ->
                        val plain = reading(spelling) ?: return@mapNotNull null
                        if (plain in plains) null else spelling to plain
                    }
                    .firstOrNull()
                if (extra != null) return firm + extra
            }
        }
        return firm
    }

    /**
     * 在与首候选拉直路径相同的拼写中,用已输入串的最长后缀(至多 18 位)与各拼写拼接查词;
     * 若词的前几个字恰好覆盖该后缀,就把词频序最靠前的那个拼写提到首位。
     */
    internal fun preferJoint(
        lines: List<String>,
        digitsPath: String,
        spellings: (String) -> Iterable<String>,
        digitsFor: (String) -> Int?,
        charsAt: (Int) -> List<String>?,
    ): List<String> {
        val flat = lines.firstOrNull() ?: return lines
        // At least two typed digits and two spellings sharing the top line's straightened path are
        // needed before anything is reordered.
        if (digitsPath.length < 2) return lines
        val chain = straightLine(flat)
        val choices = (listOf(flat) + spellings(chain)).filter { straightLine(it) == chain }.distinct()
        if (choices.size < 2) return lines
        // Longer suffixes are tried first, so the longest suffix that yields a match decides.
        for (end in minOf(digitsPath.length, 18) downTo 2) {
            val suffix = digitsPath.takeLast(end)
            val entry = choices.mapNotNull {
                val digits = digitsFor(suffix + it) ?: return@mapNotNull null
                val forms = charsAt(digits)
                var covered = 0
                // Lengths of the forms add up until they equal end. Example: end 4 with forms
                // "ab", "cd" reaches 2 and then 4, a match; reaching 3 or skipping past 4 never
                // matches. any stops at the first hit.
                if (forms != null && forms.any { form -> covered += form.length; covered == end }) it to digits else null
            }.minByOrNull { it.second } ?: continue
            val joint = entry.first
            // The original order is kept when the top line already wins; otherwise the winner
            // moves to the front.
            return if (joint == flat) lines else listOf(joint) + lines.filter { it != joint }
        }
        return lines
    }
}
