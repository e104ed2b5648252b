package com.melrorio.xime.rime

/** Rime 在当前拼音上构造的单个音节切分选择。 */
data class PinyinSyllableOption(
    val syllableId: Int,
    val pinyin: String,
    val start: Int,
    val end: Int,
    val selected: Boolean = false,
)
