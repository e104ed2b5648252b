package com.melrorio.xime.ui.keyboard

/** The symbols a side rail or symbol row of this target shows when the user kept the default. */
val SideSymbolTarget.defaultSymbols: List<String>
    get() = when (this) {
        SideSymbolTarget.NUMBER -> listOf("+", "-", "*", "/", "%", "=")
        SideSymbolTarget.NUMBER_ROW, SideSymbolTarget.NUMBER_ROW_DEFAULT ->
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
        SideSymbolTarget.COMMON, SideSymbolTarget.T9, SideSymbolTarget.STROKE ->
            listOf("，", "。", "？", "！", "、", "：", "…")
        SideSymbolTarget.HANDWRITING, SideSymbolTarget.HANDWRITING_ROW -> listOf("，", "。", "？", "！", "、")
    }

/** The [custom] list when there is one, else this target's [defaultSymbols]. */
fun SideSymbolTarget.resolve(custom: List<String>?): List<String> = custom ?: defaultSymbols
