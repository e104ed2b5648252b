/*
 * Defines the built-in keyboard faces. Each pairs a fixed id with a menu name and a LayoutKind.
 */
package com.melrorio.xime.settings

/** A keyboard face: its [id], the name menus show and the kind of keys it has. */
data class InputLayout(val id: String, val displayName: String, val kind: LayoutKind) {
    companion object {
        @JvmField val QWERTY = InputLayout("qwerty", "26键", LayoutKind.ALPHABETIC)
        @JvmField val T9 = InputLayout("t9", "9键", LayoutKind.T9)
        @JvmField val MERGED14 = InputLayout("qwerty_14", "14键", LayoutKind.MERGED)
        @JvmField val KANA = InputLayout("kana", "假名", LayoutKind.KANA_KEYPAD)
        @JvmField val STROKE = InputLayout("stroke", "笔画", LayoutKind.STROKE_KEYPAD)
        @JvmField val HANDWRITING = InputLayout("handwriting", "手写", LayoutKind.HANDWRITING)
        @JvmField val ZHUYIN = InputLayout("zhuyin", "注音", LayoutKind.ZHUYIN)

        /**
         * BUILTIN holds all seven faces. Equality is data-class equality over all three fields, so
         * an InputLayout built with the same id but another name or kind does not equal its entry
         * here.
         */
        @JvmField val BUILTIN: List<InputLayout> = listOf(QWERTY, T9, MERGED14, KANA, STROKE, HANDWRITING, ZHUYIN)
    }
}
