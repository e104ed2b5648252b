package com.melrorio.xime.settings

/** How keys become text in a schema; [label] names it in menus. */
enum class InputScheme(val label: String) {
    PINYIN("全拼"),
    DOUBLE_PINYIN("双拼"),
    WUBI("五笔"),
    WUBI_PINYIN("五笔拼音"),
    STROKE("笔画"),
    CANGJIE("仓颉"),
    EXTERNAL("方案"),
    DIRECT("字母"),
    WORDS("单词"),
    ROMAJI("罗马字"),
    KANA("假名"),
}
