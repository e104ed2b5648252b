/*
 * Builds default swipe-up and swipe-down symbols for a row of merged keys and merges them into one
 * key's gesture config. apply gets the key's default from table, which gives the first list by
 * position and continues into the second list after it. applyGesture then chooses, per direction,
 * between a user override, the existing gesture and that default.
 */
package com.melrorio.xime.settings

import com.melrorio.xime.keyboard.GestureAction

/**
 * 合并数字行按键的上滑/下滑默认符号表：前若干键取数字位符号，其余键取标点符号。
 */
object MergedKeySymbols {

    val digitUp = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
    val digitDown = listOf("+", "@", "#", "/", "%", "-", "_", "*", "（", "）")
    val restUp = listOf(
        "、", "：", "！", "？", "；", "·", "¥", "——", "【", "】", "「", "」", "『", "』", "$", "€",
    )
    val restDown = listOf(
        "……", "～", "《", "》", "&", "=", "'", "\"", "[", "]", "<", ">", "\\", "|", "`", "^",
    )

    /**
     * 把合并数字行的上滑/下滑手势写入 [config]，仅当 [key] 在 [keys] 中时生效，否则原样返回 [config]。
     * [gestures] 中以 "方向.键" 为键的条目优先。[config] 为 null 时新建。返回更新后的 config。
     */
    fun apply(
        keys: List<String>,
        key: String,
        config: KeyGestureConfig?,
        gestures: Map<String, String>,
    ): KeyGestureConfig? {
        // Keys outside the row leave config unchanged, even when it is null.
        if (!keys.contains(key)) return config
        val base = config ?: KeyGestureConfig(null, null, null, null)
        return base.copy(
            swipeUp = applyGesture(
                gestures,
                key,
                config,
                "up",
                table(keys, digitUp, restUp).getValue(key),
                config?.swipeUp,
            ),
            swipeDown = applyGesture(
                gestures,
                key,
                config,
                "down",
                table(keys, digitDown, restDown).getValue(key),
                config?.swipeDown,
            ),
        )
    }

    private fun applyGesture(
        gestures: Map<String, String>,
        key: String,
        config: KeyGestureConfig?,
        direction: String,
        defaultValue: String,
        fallback: GestureDef?,
    ): GestureDef {
        // Overrides are looked up as "up.<key>" or "down.<key>".
        val override = gestures["$direction.$key"]
        // With no override, an existing gesture is kept as it is, so the table default only fills
        // an empty slot.
        if (override == null && fallback != null) return fallback
        val text = override ?: defaultValue
        // An overridden swipe-up keeps the existing display mode. Swipe-down always resets to
        // BOTH.
        val display = if (direction == "up") {
            // 上滑沿用已有的显示模式，没有则 BOTH
            config?.swipeUp?.display ?: DisplayMode.BOTH
        } else {
            DisplayMode.BOTH
        }
        // Empty text, as for a key past the end of both lists, gets action NONE.
        return GestureDef(
            value = text,
            action = if (text.isEmpty()) GestureAction.NONE else GestureAction.COMMIT,
            label = text,
            display = display,
        )
    }

    fun table(keys: List<String>, up: List<String>, down: List<String>): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        keys.forEachIndexed { index, key ->
            val upValue = up.getOrElse(index) { "" }
            // Below up.size the index is negative, so getOrElse yields "", which the next line
            // discards.
            val downValue = down.getOrElse(index - up.size) { "" }
            // Example: with 12 keys and an up list of size 10, index 9 gets up[9] and index 11
            // gets down[1]. Indices from up.size + down.size on get "".
            map[key] = if (index < up.size) upValue else downValue
        }
        return map
    }
}
