package com.melrorio.xime.ui.keyboard

/**
 * 假名键动作
 */
sealed interface JapaneseKanaAction {
    /** 点击输入某个假名的罗马字 */
    data class Input(val romaji: String) : JapaneseKanaAction

    /** 修饰键 */
    data object Modify : JapaneseKanaAction
}
