/*
 * Turns raw contacts into lookup tables keyed by pinyin, so typed letters or T9 digits can find
 * contacts, and keeps name and normalized-phone sets for membership tests. The companion's build
 * cleans each name and reads it one code point at a time. It takes an ASCII letter as is, uses a
 * fixed reading for certain characters in first position, and otherwise takes the first reading
 * from the supplied lookup. It then files the entry under its initials and its full spelling, in
 * both letter and digit form. find reads back from those maps.
 */
package com.melrorio.xime.contacts

/**
 * 联系人索引：[byDigits] 按 T9 数字串、[byLetters] 按字母串查条目；
 * [names] / [phones] 用于判断一段文本是否来自联系人。
 */
class ContactIndex(
    val byLetters: HashMap<String, List<Entry>>,
    val byDigits: HashMap<String, List<Entry>>,
    val names: HashSet<String>,
    val phones: HashSet<String>,
) {

    /** 条目：展示标签（姓名）+ 该联系人的号码。 */
    data class Entry(val name: String, val phones: List<String>)

    /** 从通讯录读出的原始联系人：姓名 + 按优先级排好的号码。 */
    data class RawContact(val name: String, val phones: ArrayList<String>)

    companion object {

        /** 常见姓氏用字在姓位上的读音。 */
        val SURNAME_READINGS: Map<Char, String> = mapOf(
            '\u66fe' to "zeng",
            '\u5355' to "shan",
            '\u89e3' to "xie",
            '\u533a' to "ou",
            '\u4ec7' to "qiu",
            '\u6734' to "piao",
            '\u67e5' to "zha",
            '\u76d6' to "ge",
            '\u534e' to "hua",
            '\u79d8' to "bi",
            '\u53ec' to "shao",
            '\u79cd' to "chong",
            '\u7f2a' to "miao",
            '\u8983' to "qin",
            '\u7fdf' to "zhai",
            '\u4e50' to "yue",
            '\u7e41' to "po",
            '\u80fd' to "nai",
            '\u53e5' to "gou",
            '\u5458' to "yun",
            '\u9ed1' to "he",
            '\u9697' to "wei",
            '\u5c09' to "yu",
            '\u4e07' to "wan",
            '\u957f' to "chang",
            '\u91cd' to "chong",
            '\u6c88' to "shen",
            '\u85cf' to "zang",
            '\u5b81' to "ning",
            '\u7eaa' to "ji",
            '\u90a3' to "na",
            '\u71d5' to "yan",
            '\u5e94' to "ying",
            '\u77f3' to "shi",
            '\u5f3a' to "qiang",
            '\u8584' to "bo",
            '\u67cf' to "bai",
            '\u8d3e' to "jia",
            '\u4efb' to "ren",
            '\u8fc7' to "guo",
            '\u53f6' to "ye",
            '\u8f66' to "che",
            '\u51af' to "feng",
            '\u548c' to "he",
            '\u671d' to "chao",
            '\u961a' to "kan",
            '\u665f' to "sheng",
            '\u6d17' to "xian",
        )

        /** a–z 在九宫格键盘上对应的数字键。 */
        val T9: IntArray = IntArray(26) { "22233344455566677778889999"[it] - '0' }

        /** 姓名里的括号附注（半角/全角括号、方括号、【】、<>、《》）。 */
        val BRACKETS = Regex("[(\uff08\\[\u3010<\u300a].*?[)\uff09\\]\u3011>\u300b]")

        /**
         * Matches any run of whitespace; build removes all of it from names.
         */
        val SPACES = Regex("\\s+")

        data class LetterKey(val letters: String, val t9: Boolean = true)

        /** The digits of a phone number, without a +86/0086 prefix; null when it isn't one. */
        fun normalizePhone(raw: String): String? {
            // Anything other than digits, space, plus, hyphen, parentheses or no-break space gives
            // null, so text containing letters is never taken as a phone.
            if (raw.any { !it.isDigit() && it !in " +-()\u00a0" }) return null
            // Digits are joined before prefixes are stripped, so "0086 138-0000-0000" becomes
            // "13800000000" here.
            val digits = raw.filter { it.isDigit() }.removePrefix("0086").let {
                // Only a literal leading "+86" removes a following 86: "+86 138 0000 0000" gives
                // "8613800000000" and then "13800000000", while a bare "86…" keeps its 86.
                if (raw.trimStart().startsWith("+86")) it.removePrefix("86") else it
            }
            // Digit strings shorter than 3 or longer than 20, including the empty string, give
            // null.
            return digits.takeIf { it.length in 3..20 }
        }

        /**
         * Indexes contacts by the pinyin initials and the full pinyin of their cleaned names
         * (letters as typed, and as T9 digits), with [lookup] giving a character's readings.
         */
        fun build(contacts: List<RawContact>, lookup: (Int) -> String?): ContactIndex {
            val byLetters = HashMap<String, MutableList<Entry>>()
            val byDigits = HashMap<String, MutableList<Entry>>()
            val names = HashSet<String>()
            val phones = HashSet<String>()
            for (contact in contacts) {
                val name = contact.name.trim()
                // Bracket notes and all whitespace are removed, e.g. "Li Lei (work)" becomes
                // "LiLei".
                val clean = name.replace(BRACKETS, "").replace(SPACES, "")
                // A name made only of bracket notes or spaces skips the contact entirely, phones
                // included.
                if (clean.isEmpty()) continue
                // Both the trimmed and the cleaned form are recorded, so either one counts as a
                // contact name.
                names += name
                names += clean
                // Only the phone set holds normalized numbers; the entry keeps the raw strings in
                // their given order.
                contact.phones.forEach { phone -> normalizePhone(phone)?.let { phones += it } }
                val entry = Entry(clean, contact.phones)
                val initials = StringBuilder()
                val full = StringBuilder()
                var offset = 0
                while (offset < clean.length) {
                    // Reads by code point so a supplementary character is handled whole; offset
                    // advances by its char count below.
                    val cp = clean.codePointAt(offset)
                    // Lookup readings are cut at the first space and keep only a–z, so a reading
                    // like "zhong4 chong2" yields "zhong".
                    val reading = when {
                        cp < 128 && Character.isLetter(cp) -> Character.toLowerCase(cp.toChar()).toString()
                        // The fixed reading applies only at offset 0; the same character later in
                        // a name goes through lookup.
                        offset == 0 && SURNAME_READINGS.containsKey(cp.toChar()) -> SURNAME_READINGS.getValue(cp.toChar())
                        else -> lookup(cp)?.substringBefore(' ')?.filter { it in 'a'..'z' }
                    }
                    // A character with no reading adds nothing, so the keys can be shorter than
                    // the name.
                    if (!reading.isNullOrEmpty()) {
                        initials.append(reading[0])
                        full.append(reading)
                    }
                    offset += Character.charCount(cp)
                }
                // The set drops the duplicate when initials equal the full spelling, e.g. "AB"
                // gives "ab" for both, so the entry is filed once per key.
                for (key in setOf(initials.toString(), full.toString())) {
                    // Empty when no character had a reading; such a contact stays in names and
                    // phones but no code finds it.
                    if (key.isEmpty()) continue
                    byLetters.getOrPut(key) { ArrayList() }.add(entry)
                    // Each letter becomes its key digit, e.g. "zhang" → "94264"; different
                    // spellings can share digits, so one list may hold several contacts.
                    byDigits.getOrPut(key.map { T9[it - 'a'] }.joinToString("")) { ArrayList() }.add(entry)
                }
            }
            // Copies the maps into the declared List-valued type; the inner lists are the ones
            // filled above.
            return ContactIndex(HashMap(byLetters), HashMap(byDigits), names, phones)
        }
    }

    /** The contacts whose initials or full pinyin equal [code] (T9 digits when [t9]). */
    fun find(code: String, t9: Boolean): List<Entry> =
        (if (t9) byDigits[code] else byLetters[code.lowercase()]).orEmpty().distinct()
}
