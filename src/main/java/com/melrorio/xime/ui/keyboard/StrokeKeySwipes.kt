package com.melrorio.xime.ui.keyboard

/**
 * 笔画按键的上滑 / 下滑手势配置。
 *
 * @property symbolInputText 上滑对应的文字
 * @property symbolInputDownText 下滑对应的文字
 * @property onSwipeUp 上滑回调
 * @property onSwipeDown 下滑回调
 * @property swipeUpText 上滑预览文字
 * @property swipeDownText 下滑预览文字
 * @property swipeUpKeyLabel 上滑的键标签
 * @property swipeDownKeyLabel 下滑的键标签
 */
data class StrokeKeySwipes(
    val symbolInputText: String?,
    val symbolInputDownText: String?,
    val onSwipeUp: (() -> Unit)?,
    val onSwipeDown: (() -> Unit)?,
    val swipeUpText: String?,
    val swipeDownText: String?,
    val swipeUpKeyLabel: String?,
    val swipeDownKeyLabel: String?,
)
