package com.melrorio.xime.ui.keyboard

/**
 * 双拼字母键四角布局（单位 sp/dp）。
 */
data class DoublePinyinCornerLayout(
    val topSp: Float,        // 上方文字字号
    val topBandDp: Float,    // 上方 Row 高度
    val letterSp: Float,     // 字母：居中主字
    val letterOffsetDp: Float, // 字母偏移
    val finals: DoublePinyinFinalsLayout?,  // 韵母布局，可为空
    val finalsAtEnd: Boolean,               // 韵母是否放在末尾
    val downSp: Float,       // 下方文字字号
    val bottomBandDp: Float  // 下方 Row 高度
)
