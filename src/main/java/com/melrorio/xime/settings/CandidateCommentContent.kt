package com.melrorio.xime.settings

/** What a candidate comment holds: the reading, or a gloss (translation). */
enum class CandidateCommentContent {
    PINYIN,
    GLOSS,
}
