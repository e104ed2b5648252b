/*
 * Converts spoken Chinese numerals into Arabic digits. parseInteger splits a string at 亿 and 万,
 * parses each part below ten thousand with parseSection, and checks the short trailing forms with
 * parseTail. runEnd and decimalAt find a numeral run in text and turn an integer, a separator and
 * digits into a decimal or time string. A null from any inner parser rejects the whole number.
 */
package com.melrorio.xime.service

val digitValues = mapOf(
    '零' to 0, '〇' to 0,
    '一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4,
    '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9,
    '幺' to 1,
)

val sectionUnits = mapOf(
    '十' to 10, '百' to 100, '千' to 1000,
)

/**
 * 熟语/词语等不转换为阿拉伯数字的固定说法，
 * 避免“五十步笑百步”被改成“50步笑100步”、“一点一点”被改成“1点1点”等明显错误。
 */
val protectedPhrases = listOf(
    "五十步笑百步",
    "三十六计", "十八般武艺", "十八罗汉", "三十而立",
    "四十不惑", "五十知天命", "六十耳顺", "七十二变",
    "七十二行", "三百六十行", "十万八千里", "十万火急",
    "一千零一夜", "九九八十一", "八十一难", "一百零八将",
    "二十四孝", "二十四节气", "十二生肖", "弱水三千",
    "白发三千丈", "一点一滴", "一点一点", "三点一线",
    "两点一线", "二百五",
)

/** 整数部分的数值：单个数字直接取值，否则按带单位的整数解析；无法识别则 null。 */
fun integerPart(text: String): Long? =
    if (text.length == 1 && text[0] != '幺' && digitValues.containsKey(text[0])) {
        digitValues[text[0]]!!.toLong()
    } else parseInteger(text)

/**
 * 解析含十/百/千/万/亿的中文整数；不含这些单位、含“幺”或格式不合法时返回 null。
 * “两”之后必须紧跟百/千/万/亿。
 */
fun parseInteger(s: String): Long? {
    if (s.isEmpty() || s.none { it in "十百千万亿" }) return null
    if ('幺' in s) return null
    // i is the index just past c, so 两 must be directly followed by 百, 千, 万 or 亿; 两十 or a final 两
    // returns null.
    var i = 0; for (c in s) { i++; if (c == '两') { val next = s.getOrNull(i); if (next == null || next !in "百千万亿") return null } }
    val ey = s.indexOf('亿'); if (ey >= 0) {
        if (s.indexOf('亿', ey + 1) >= 0) return null
        val high = parseWan(s.substring(0, ey)) ?: return null
        // For example, 三亿五 gives high 3 and a lone tail digit 5 scaled to 50,000,000, for a total
        // of 350,000,000.
        return high * 100_000_000L + (parseTail(s.substring(ey + 1), 10_000_000L, ::parseWan) ?: return null)
    }
    return parseWan(s)
}

fun parseWan(s: String): Long? {
    if (s.isEmpty() || '亿' in s) return null
    val w = s.indexOf('万'); return if (w < 0) parseSection(s) else {
        if (s.indexOf('万', w + 1) >= 0) return null
        val high = parseSection(s.substring(0, w)) ?: return null
        // 一万零五 gives 10000 + 5 = 10005, while 一万五百 is rejected because 500 neither reaches 1000
        // nor follows a zero.
        val tail = parseTail(s.substring(w + 1), 1000L, ::parseSection) ?: return null
        high * 10000L + tail
    }
}

/** 解析万以内的一节数字；十/百/千必须严格降位，末尾省略的单位按上一单位的下一位补足。 */
fun parseSection(s: String): Long? {
    // unit 10000 marks that no unit has been seen yet, digit −1 means no digit is pending, and
    // first counts the characters consumed.
    if (s.isEmpty()) return null; var total = 0L; var digit = -1; var unit = 10000; var sawZero = false; var first = 0
    for (c in s) {
        val v = digitValues[c]; val u = sectionUnits[c]
        when {
            // A zero may not lead, come right after a bare digit, or repeat; it lets the next unit
            // skip a place.
            c in "零〇" -> { if (first == 0 || digit >= 0 || sawZero) return null; sawZero = true }
            u != null -> {
                // Units must fall strictly, and after the first one they must drop by exactly one
                // place unless a zero came in between.
                if (u >= unit || (unit != 10000 && u * 10 != unit && !sawZero)) return null
                unit = u
                // A unit with no digit before it is valid only for 十, at the start or right after
                // a zero, and counts as 一十.
                if (digit < 0) { if (u != 10 || (first != 0 && !sawZero)) return null; digit = 1 }
                total += digit.toLong() * u; digit = -1; sawZero = false
            }
            digit >= 0 -> return null
            else -> digit = v ?: return null
        }; first++
    }
    // A trailing digit after 百 or 千 with no zero is short for the next place down (三百五 gives 350,
    // 两千三 gives 2300); otherwise it counts as ones (三十五 gives 35, 三百零五 gives 305). A trailing zero
    // returns null.
    if (digit >= 0) total += if (unit != 10000 && unit != 10 && !sawZero)
        digit.toLong() * unit / 10 else digit.toLong() else if (sawZero) return null
    return total
}

/** 解析万/亿之后的尾数：不以零开头时必须达到 unit 这一位，且总小于 unit 的十倍。 */
fun parseTail(s: String, unit: Long, parse: (String) -> Long?): Long? {
    if (s.isEmpty()) return 0L
    if (s.length == 1 && s[0] !in "零〇") return digitValues[s[0]]?.let { it * unit }
    val leadingZero = s[0] in "零〇"
    val core = s.trimStart { it in "零〇" }
    if (core.isEmpty()) return null
    // The result must be below ten times unit, and without a leading zero it must also reach unit.
    return parse(core)?.takeIf { it < unit * 10 && (leadingZero || it >= unit) }
}

/** 从 start 起向后找连续的中文数字字符，遇到受保护位置即停，返回结束位置。 */
fun runEnd(text: String, start: Int, protected: BooleanArray): Int {
    var e = start
    // protected must be at least text.length long, because it is indexed at every scanned
    // position.
    while (e < text.length && !protected[e] && text[e] in "零〇一二两三四五六七八九幺十百千万亿") e++
    return e
}

/**
 * 识别“整数 + 点 + 小数位”；后接“刻”时不转换，
 * 形如“X点零Y分”（X 不超过 24）的时间保留“点”作分隔。
 */
fun decimalAt(text: String, ps: Int, pe: Int, protected: BooleanArray): Converted? {
    // The fractional run starts one character after pe, so the separator at pe is skipped.
    val frac = pe + 1; val fe = runEnd(text, frac, protected)
    if (fe == frac) return null; val fd = text.substring(frac, fe)
    if (fd.any { it !in "零〇一二三四五六七八九" }) return null; val head = integerPart(text.substring(ps, pe)) ?: return null
    if (text.getOrNull(fe) == '刻') return null
    // 三点零五分 gives 3点05 and 三点一四 gives 3.14; the 分 itself lies at fe and is not consumed.
    val sep = if (fe < text.length && text[fe] == '分' && fd.length == 2 && fd[0] in "零〇" && head <= 24) "点" else "."
    return Converted("$head$sep${fd.map { digitValues[it]!! }.joinToString("")}", fe, 0)
}
