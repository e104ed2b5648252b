/*
 * Builds, once at construction, an index from nine-key digit strings to the syllables they can
 * spell. Each syllable in DoublePinyinScheme.SYLLABLES is taken both as its own code and as each
 * fuzzy alternative. Every one of these is turned character by character into keypad digits and
 * grouped under that digit string. Each group is then ordered with exact readings first and
 * deduplicated per syllable.
 */
package com.melrorio.xime.settings

/**
 * 九宫键谐音（模糊）音节索引：键位串 → 可匹配音节。
 * 音节先经双拼方案编码（无方案时用原拼音），再逐字母映射到九宫数字键得出键位串。
 */
internal class NineKeyFuzzyReadings(val scheme: DoublePinyinScheme?, aliasOn: Set<SpellingPatches.Fuzzy>) {

    /** 一个可匹配的音节：[pinyin] 原音，[spelling] 其编码，[digits] 键位串长度，[near] 是否为模糊近邻。 */
    data class Reading(val pinyin: String, val spelling: String, val digits: Int, val near: Boolean)

    /** 键位串 → 可匹配音节（精确在前，近邻在后）。 */
    val index: LinkedHashMap<String, List<Reading>>

    init {
        val raw =
            LinkedHashMap<String, MutableList<Reading>>()
        fun add(pinyin: String, spelling: String, variant: String, near: Boolean) {
            // Without a scheme, the variant's letters are keyed directly, and a null code from the
            // scheme drops that variant.
            val code = (if (scheme != null) scheme.code(variant) else variant) ?: return
            val keys = ArrayList<Char>(code.length)
            // Any character outside a–z and ';' ends add through the return below, so a variant is
            // indexed only when every one of its characters has a key.
            for (c in code) {
                // a–z 映射到九宫数字键，';' 映射到 5，其余字符不可输入
                val key = when (c) {
                    in 'a'..'z' -> "22233344455566677778889999"[c - 'a']
                    ';' -> '5'
                    else -> null
                } ?: return
                keys.add(key)
            }
            val digits = keys.joinToString("")
            raw.getOrPut(digits) { ArrayList() }.add(Reading(pinyin, spelling, digits.length, near))
        }
        for (s in DoublePinyinScheme.SYLLABLES) {
            // This is the exact syllable's own code, and if the scheme cannot encode it, the
            // syllable and all its fuzzy variants are skipped.
            val spelling = (if (scheme != null) scheme.code(s) else s) ?: continue
            if (scheme != null) add(s, spelling, s, false)
            // Near readings keep the true syllable and its spelling, but are filed under the
            // digits of the alternative spelling.
            for (alt in alternatives(s, aliasOn)) add(s, spelling, alt, true)
        }
        // 同一键位串下精确在前、近邻在后，并按原音去重。
        index = raw.mapValuesTo(LinkedHashMap()) { (_, readings) ->
            readings.sortedBy { it.near }.distinctBy { it.pinyin }
        }
    }

    private companion object {
        /** 声母类模糊规则。 */
        val initials: Set<SpellingPatches.Fuzzy> = setOf(
            SpellingPatches.Fuzzy.Z, SpellingPatches.Fuzzy.C, SpellingPatches.Fuzzy.S,
            SpellingPatches.Fuzzy.NL, SpellingPatches.Fuzzy.FH, SpellingPatches.Fuzzy.RL
        )
    }
}

/**
 * The spellings [syllable] also reads as under the fuzzy rules [on]: each rule's Rime derive line
 * ("derive/pattern/replacement/") applied to it, the syllable itself left out.
 */
private fun alternatives(syllable: String, on: Set<SpellingPatches.Fuzzy>): List<String> =
    on.flatMap { it.penalized }.mapNotNull { rule ->
        val parts = rule.split('/')
        // parts[0] is "derive", parts[1] the pattern and parts[2] the replacement, whose group
        // references such as $1 are substituted; for example, "derive/^zh/z/" turns "zhang" into
        // "zang".
        val pattern = Regex(parts[1])
        if (pattern.containsMatchIn(syllable)) pattern.replace(syllable, parts[2]) else null
    }.filter { it != syllable }.distinct()
