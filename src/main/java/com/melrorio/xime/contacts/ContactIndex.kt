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

    /**
     * In T9, 's' (offset 18 from 'a') gives key 7 and 'z' (25) gives 9. BRACKETS is lazy and does
     * not pair bracket kinds, so "A(x)B(y)" loses "(x)" and "(y)" but keeps B, and "(x】" also
     * matches.
     */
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
         * One match covers a whole run of whitespace, tabs and newlines included.
         */
        val SPACES = Regex("\\s+")

        /**
         * Both fields take part in equality, so the same letters with t9 true and with t9 false
         * are separate keys.
         */
        data class LetterKey(val letters: String, val t9: Boolean = true)
    }
}
