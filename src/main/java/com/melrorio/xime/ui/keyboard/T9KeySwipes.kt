package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction

/**
 * 九宫格与笔画按键的上滑 / 下滑手势配置；默认没有手势。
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
data class T9KeySwipes(
    val symbolInputText: String? = null,
    val symbolInputDownText: String? = null,
    val onSwipeUp: (() -> Unit)? = null,
    val onSwipeDown: (() -> Unit)? = null,
    val swipeUpText: String? = null,
    val swipeDownText: String? = null,
    val swipeUpKeyLabel: String? = null,
    val swipeDownKeyLabel: String? = null,
)

/** The text a swipe types as symbol input: [text] for a commit, none for a command or nothing bound. */
fun symbolInputValue(text: String, action: GestureAction?): String? = when (action) {
    null, GestureAction.COMMIT -> text.ifEmpty { null }
    else -> null
}
