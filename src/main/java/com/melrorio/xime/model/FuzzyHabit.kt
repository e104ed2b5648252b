/*
 * Maps each accent habit the guide asks about to its fuzzy-spelling rule ids, so one answer can
 * stand for several rules.
 */
package com.melrorio.xime.model

/**
 * 向导里"说话口音"的一问：每个习惯对应一组模糊音规则 id（SpellingPatches.Fuzzy 的 id）。
 */
enum class FuzzyHabit(val title: String, val fuzzyIds: List<String>) {
    FLAT_RETROFLEX("平翘舌不分（z=zh c=ch s=sh）", listOf("z", "c", "s")),
    N_L("n 和 l 不分", listOf("nl")),
    F_H("f 和 h 不分", listOf("fh")),
    R_L("r 和 l 不分", listOf("rl")),
    NASAL("前后鼻音不分（an=ang en=eng in=ing）", listOf("an", "en", "in")),
}
