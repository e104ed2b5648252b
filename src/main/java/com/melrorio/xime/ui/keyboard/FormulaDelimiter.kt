package com.melrorio.xime.ui.keyboard

/** How a recognised handwritten formula is wrapped before it is committed. */
enum class FormulaDelimiter(val label: String, val open: String, val close: String) {
    DOLLAR("\$…\$", "\$", "\$"),
    DOUBLE_DOLLAR("\$\$…\$\$", "\$\$", "\$\$"),
    PAREN("\\(…\\)", "\\(", "\\)"),
    BRACKET("\\[…\\]", "\\[", "\\]"),
    NONE("不包裹", "", ""),
}
