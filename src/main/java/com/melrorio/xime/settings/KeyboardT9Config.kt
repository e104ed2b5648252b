package com.melrorio.xime.settings

/**
 * T9 键盘部分。
 *
 * [sideSymbols]：按键上的小符号。
 */
data class KeyboardT9Config(
    val sideSymbols: List<SideSymbol>? = null,
)
