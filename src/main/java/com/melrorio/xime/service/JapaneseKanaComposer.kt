package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.KanaChoice
import com.melrorio.xime.ui.keyboard.japaneseKanaKeys
import com.melrorio.xime.ui.keyboard.kanaModifierCycles

class JapaneseKanaComposer {
    /**
     * Pairs an input string with its romaji; equality compares both fields.
     */
    data class Replacement(val input: String, val romaji: String)

    /**
     * The 小゛゜ key on a composition typed as romaji ([input], as the kana pad types it): the last
     * kana becomes the next of its [kanaModifierCycles] entry, e.g. "kaki" gives "kagi"; null when
     * the input does not end in a kana that has one.
     */
    fun modify(input: String): Replacement? {
        val last = romajiOf.entries.filter { input.endsWith(it.value) }.maxByOrNull { it.value.length } ?: return null
        val cycle = kanaModifierCycles.firstOrNull { last.key in it } ?: return null
        val romaji = romajiOf[cycle[(cycle.indexOf(last.key) + 1) % cycle.size]] ?: return null
        return Replacement(input.dropLast(last.value.length) + romaji, romaji)
    }

    companion object {
        /** The romaji each kana is typed as in the japanese_kana schema: the pad's own, then the voiced and small ones. */
        val romajiOf: Map<String, String> = japaneseKanaKeys.flatMap { key -> key.choices.map { it as KanaChoice } }
            .filter { choice -> choice.romaji.all { it in 'a'..'z' } }.associate { it.label to it.romaji } +
            ("がぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽ".map { it.toString() } zip
                "ga gi gu ge go za ji zu ze zo da di du de do ba bi bu be bo pa pi pu pe po".split(' ')) +
            ("ぁぃぅぇぉゃゅょっ".map { it.toString() } zip "xa xi xu xe xo xya xyu xyo xtu".split(' '))
    }
}
