package com.melrorio.xime.ui.keyboard

/** 双拼声韵提示。 */
data class DoublePinyinKeyHint(
    val initial: String?,      // 声母，可为 null
    val finals: List<String>   // 韵母列表
)
