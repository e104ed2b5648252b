/*
 * Builds lambdas for lazy lists and layout: list-item text for a folded TV-voice group, a
 * dictionary empty line and a restore-button label, plus two measure policies that shift reported
 * height by a fixed pixel amount. Nothing is composed or measured until the caller invokes the
 * returned lambda.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.settings.GuideText

/** 折叠的电视声分组：列表条目里只显示折叠条数。 */
fun tvVoiceFoldedItem(count: Int): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "（电视声 ×$count 已折叠）",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 16.sp,
    )
}

/** 以少 [extra] 像素的高度约束测量内容，布局高度再加回 [extra]。 */
fun growHeightBy(extra: Int): MeasureScope.(Measurable, Constraints) -> MeasureResult = { measurable, constraints ->
    val minHeight = (constraints.minHeight - extra).coerceAtLeast(0)
    val maxHeight = if (constraints.hasBoundedHeight) {
        (constraints.maxHeight - extra).coerceAtLeast(0)
    } else {
        // Unbounded height is kept as is so the child stays unbounded instead of getting a large
        // finite limit.
        constraints.maxHeight
    }
    val placeable = measurable.measure(constraints.copy(minHeight = minHeight, maxHeight = maxHeight))
    layout(placeable.width, placeable.height + extra) {
        // Example: min 100, max 300, extra 40 measures within 60..260. A 200-px child reports 240,
        // and the added space sits below it.
        placeable.place(0, 0)
    }
}

/** 以多 [cut] 像素的高度约束测量内容，布局高度再减去 [cut]（不小于 0）。 */
fun shrinkHeightBy(cut: Int): MeasureScope.(Measurable, Constraints) -> MeasureResult = { measurable, constraints ->
    val minHeight = constraints.minHeight + cut
    val maxHeight = if (constraints.hasBoundedHeight) constraints.maxHeight + cut else constraints.maxHeight
    val placeable = measurable.measure(constraints.copy(minHeight = minHeight, maxHeight = maxHeight))
    layout(placeable.width, (placeable.height - cut).coerceAtLeast(0)) {
        // Example: min 100, max 300, cut 40 measures within 140..340. A 340-px child reports 300,
        // and its bottom 40 px fall outside the layout. Unbounded max is left unchanged, so it is
        // not pushed past Int range.
        placeable.place(0, 0)
    }
}

/** 词典空行：还有剩余词条时提示都已删掉，否则提示没有可贡献的词。 */
fun dictionaryEmptyItem(remaining: Int): @Composable LazyItemScope.() -> Unit = {
    GuideText.DictionaryEmptyLine(if (remaining > 0) "剩下的词都删掉了" else "还没有可贡献的词")
}

/** 恢复已删词条的按钮文字。 */
fun restoreDeletedLabel(count: Int): @Composable RowScope.() -> Unit = {
    Text(text = "恢复删掉的 $count 个词")
}
