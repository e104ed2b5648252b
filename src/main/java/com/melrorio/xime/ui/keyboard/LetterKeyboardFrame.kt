/*
 * Sizing helpers for letter keyboard rows. They detect a three-row a..z layout or the honeycomb
 * row shape to choose a column count, and they turn keys into width spans and edge insets for
 * column or merged-key layouts. letterKeyboardColumns checks the frame first, then honeycomb, then
 * the columns flag, so a layout that matches the frame always gets 10 columns.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf
import com.melrorio.xime.settings.CustomKeyboardLayout

/**
 * Reads as false when no value is provided; being static, changing the provided value recomposes
 * the whole provided subtree.
 */
val LocalEvenMergedKeys = staticCompositionLocalOf { false }

// 蜂巢布局的行几何
val HoneycombRowGeometry = LetterRowGeometry(0f, 0.5f, 0f, 0.5f, 6f)

/**
 * Matches only when the per-row key counts equal HONEYCOMB_ROWS exactly and in order; the key text
 * is ignored.
 */
fun isHoneycomb(rows: List<List<String>>): Boolean = rows.map { it.size } == CustomKeyboardLayout.HONEYCOMB_ROWS

fun letterKeyboardColumns(rows: List<List<String>>, columns: Boolean): Float {
    if (letterKeyboardFrame(rows) != null) return 10f
    if (isHoneycomb(rows)) return 7f
    if (columns) return 10f
    // With no rows, falls back to 10 columns.
    return rows.firstOrNull()?.size?.toFloat() ?: 10f
}

/**
 * 三行字母表（每键 1~2 个 a..z 字母，最多一个 ';'，恰好覆盖 a..z）时，
 * 按各行字母总数（9~10、9~10、6~7）返回对应帧，其它布局返回 null。
 */
fun letterKeyboardFrame(rows: List<List<String>>): LetterKeyboardFrame? {
    if (rows.size != 3 || rows.any { it.isEmpty() }) return null

    val allKeys = rows.flatten()
    // Any uppercase letter, digit or key of three or more characters rejects the layout.
    if (allKeys.any { it.length !in 1..2 || it.any { ch -> ch !in 'a'..'z' && ch != ';' } }) return null
    val codeOrder = allKeys.joinToString("")
    if (codeOrder.count { it == ';' } > 1) return null
    // With ';' removed, the sorted letters must equal a..z exactly, so a duplicated or missing
    // letter returns null and the summed key lengths come to 26 or 27.
    if (codeOrder.filter { it != ';' }.toList().sorted() != ('a'..'z').toList()) return null

    // Counts letters rather than keys, so a key such as "ab" adds 2 to its row.
    val columns = rows.map { row -> row.sumOf { it.length } }
    if (columns[0] !in 9..10 || columns[1] !in 9..10 || columns[2] !in 6..7) return null
    return LetterKeyboardFrame(ArrayList(columns))
}

// 按列排布时键宽为字母数；合并键则每多一个字母加 1/3 宽
fun letterKeySpan(key: String, columns: Boolean, mergedKey: Boolean): Float {
    if (!columns) return 1f
    // For example, merged "abc" gives 2 * 0.333 + 1 ≈ 1.67, while unmerged "abc" gives 3.
    return if (mergedKey) (key.length - 1).coerceAtLeast(0) * 0.33333334f + 1f else key.length.toFloat()
}

/** fourteen 布局底排的左右内边距；合并键且整行时两侧取平均 */
fun fourteenHomeRowInsets(
    fixedStartPadding: Float,
    fixedEndPadding: Float,
    rowIsFull: Boolean,
    mergedKey: Boolean,
): Pair<Float, Float> =
    if (mergedKey && rowIsFull) {
        // For example, a start of 4 and an end of 8 give 6 on each side.
        val inset = (fixedStartPadding + fixedEndPadding) / 2f
        Pair(inset, inset)
    } else {
        Pair(fixedStartPadding, fixedEndPadding)
    }

/** fourteen 布局底排最末的单字母键是否延伸到行边缘 */
fun fourteenHomeRowLastKeyToEdge(keys: List<String>, rowIsFull: Boolean, mergedKey: Boolean): Boolean =
    rowIsFull && !mergedKey && keys.lastOrNull()?.length == 1

/** fourteen 布局中 m 键借用的权重，限定在 0..1 */
fun fourteenMBorrowedWeight(autoSplitColumnWeight: Float, standardColumnWeight: Float): Float =
    ((standardColumnWeight - autoSplitColumnWeight) / 2f).coerceIn(0f, 1f)

// 两字母键拆成两个各占一半权重的单元，其余键保持原权重
fun splitPairSpans(keys: List<String>, cellWeights: Map<String, Float>, mergedKey: Boolean): ArrayList<Float> {
    val spans = ArrayList<Float>()
    for (key in keys) {
        // An explicit weight in cellWeights overrides the computed span, and the fallback always
        // uses column mode.
        val span = cellWeights[key] ?: letterKeySpan(key, true, mergedKey)
        // Uses lowercaseChar, so uppercase pairs also split; for example, "ab" with span 2 becomes
        // 1 and 1.
        if (key.length == 2 && key.all { it.lowercaseChar() in 'a'..'z' }) {
            val half = span / 2f
            spans.add(half); spans.add(half)
        } else {
            spans.add(span)
        }
    }
    return spans
}
