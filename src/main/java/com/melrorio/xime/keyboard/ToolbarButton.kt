package com.melrorio.xime.keyboard

/**
 * The built-in toolbar and menu buttons. The keyboard dispatches on ordinal (ToolbarQuickActions),
 * so the order of the entries is part of their meaning: ordinal 13 is the vibration switch. Stored
 * toolbars hold [id]s.
 */
enum class ToolbarButton(val id: String, val label: String) {
    SETTINGS("settings", "设置"),
    SCHEMA("schema", "输入方案"),
    CLIPBOARD("clipboard", "剪贴板"),
    EMOJI("emoji", "表情"),
    SYMBOL("symbol", "符号"),
    FLIP_PANEL("flip_panel", "关于"),
    ARRANGE("arrange", "布局与排列"),
    EDIT("edit", "编辑"),
    VOICE("voice", "语音输入"),
    OCR("ocr", "文字识别"),
    CAPTION("caption", "字幕"),
    SOUND("sound", "按键音"),
    TRADITIONAL("traditional", "繁体输出"),
    VIBRATION("vibration", "按键振动"),
    INCOGNITO("incognito", "无痕模式"),
    FULL_SHAPE("full_shape", "全角"),
    GLASS("glass", "毛玻璃"),
    GLIDE("glide", "滑行输入"),
    T9_FLICK("t9_flick", "九键滑动"),
    FOURTEEN_SWIPE("fourteen_swipe", "十四键滑动"),
    KANA_HINTS("kana_hints", "假名提示"),
    FLICK_DISC("flick_disc", "滑动圆盘"),
    HANDWRITING_LOOKUP("handwriting_lookup", "手写查字"),
    FLOATING("floating", "悬浮键盘"),
    ;

    companion object {
        /** The keyboard-size entry of the menu links: the floating keyboard's button. */
        @JvmField
        val FLOAT = FLOATING

        /** Buttons that switch something on and off rather than open a page. */
        val TOGGLES: Set<ToolbarButton> = setOf(
            SOUND, TRADITIONAL, VIBRATION, FLOATING, INCOGNITO, FULL_SHAPE, GLASS, GLIDE, T9_FLICK, FOURTEEN_SWIPE,
            KANA_HINTS, FLICK_DISC,
        )

        /** Toggles that belong to one keyboard layout's gestures. */
        val LAYOUT_GESTURES: Set<ToolbarButton> = setOf(GLIDE, T9_FLICK, FOURTEEN_SWIPE, KANA_HINTS, FLICK_DISC)

        @JvmStatic
        fun fromId(id: String): ToolbarButton? = entries.firstOrNull { it.id == id }

        /** Ids (or buttons) as stored ids: blank and repeated ones dropped, order kept. */
        @JvmStatic
        fun normalizeIds(ids: List<*>): List<String> =
            ids.mapNotNull { (it as? ToolbarButton)?.id ?: (it as? String)?.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
    }
}
