package com.melrorio.xime.settings

/** T9 模块的 partial overlay。仅管按键上的小符号。 */
data class KeyboardT9Partial(
    val sideSymbols: List<SideSymbol>? = null,
)
