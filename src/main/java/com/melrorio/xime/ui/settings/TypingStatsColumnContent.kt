/*
 * Builds a typing-stats card body as a lambda run inside a Column scope. One shared Boolean picks
 * the view: false shows the last 30 days as bars, true shows about a year as a grid, and each pill
 * writes that Boolean. Both branches read daily character counts from stats by day index relative
 * to today, take the peak count, raise it to at least 1, and pass it to a drawing helper. Each
 * helper's draw lambda is remembered against its inputs and handed to Canvas, and a small caption
 * follows.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.stats.TypingStatsText
import com.melrorio.xime.ui.i18n.Text

// Chart card content: a 30-day bar chart or a full-year grid, switched by the two pills.
internal fun TypingStatsColumnContent(
    lineColor: Color,
    barColor: Color,
    stats: TypingStatsData,
    today: Int,
    last30Days: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    val state = last30Days
    val data = stats
    val i1 = today
    val l = lineColor
    val l1 = barColor
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            val state30 = state
            // The click lambda is remembered once and captures the state object, so a click writes
            // the shared Boolean and recomposes the branch below.
            val onClick30 = remember { { state30.value = false } }
            PluginEntries.Pill("近 30 天", !state.value, onClick30)
            val state2 = state
            val onClickYear = remember { { state2.value = true } }
            PluginEntries.Pill("全年", state.value, onClickYear)
        }
        Spacer(Modifier.height(12.dp))
        val booleanValue1 = state.value
        if (!booleanValue1) {
            // Offsets run 29 down to 0, so the list is oldest first: with today = 100 it holds
            // days 71 through 100, and today is the last bar.
            val progression = 29 downTo 0
            val list = progression.map { data.chars(i1 - it) }
            val iterator1 = list.iterator()
            if (!iterator1.hasNext()) {
                throw NoSuchElementException()
            } else {
                var comparable = iterator1.next()
                while (iterator1.hasNext()) {
                    val comparable1 = iterator1.next()
                    if (comparable < comparable1) {
                        comparable = comparable1
                    }
                }
                var longValue = comparable
                // An all-zero month still passes a maximum of 1 rather than 0 to dailyBars.
                if (longValue < 1L) {
                    longValue = 1L
                }
                val modifier = Modifier.fillMaxWidth().height(80.dp)
                // The keys include the list, which compares by contents, so the bars are rebuilt
                // only when a count, the peak or a color changes.
                val barsDraw = remember(list, longValue, l, l1) { dailyBars(ArrayList(list), longValue, l, l1) }
                Canvas(modifier, barsDraw)
                PluginEntries.AxisLabels(listOf("30 天前", "今天"))
                val titles = TypingStatsText.titles
                // The caption uses the stats' own best-day figure, not the 30-day peak computed
                // above.
                val s = "单日最高 " + TypingStatsText.count(data.bestDayChars) + " 字"
                val bodySmall = MaterialTheme.typography.bodySmall
                val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
                val modifier3 = Modifier.padding(top = 6.dp)
                Text(s, modifier3, onSurfaceVariant, style = bodySmall)
            }
        } else {
            // Start on the weekday-aligned day 52 weeks back so the grid ends with the current week.
            val i2 = i1 - Math.floorMod(i1 + 3, 7) - 364
            // The range spans 365 + floorMod(today + 3, 7) days, between 365 and 371, and is never
            // empty. With today = 100, floorMod(103, 7) = 5, so it starts at -269 and holds 370
            // days.
            val iterator1 = (i2..i1).iterator()
            if (!iterator1.hasNext()) {
                throw NoSuchElementException()
            } else {
                var chars = data.chars(iterator1.next())
                while (iterator1.hasNext()) {
                    val chars1 = data.chars(iterator1.next())
                    if (chars < chars1) {
                        chars = chars1
                    }
                }
                if (chars < 1L) {
                    chars = 1L
                }
                // 7.571429 equals 53/7, and the range holds at most 53 weeks of 7 days.
                val modifier2 = Modifier.fillMaxWidth().aspectRatio(7.571429f)
                val i3 = i1
                val data1 = data
                // Keying on both range ends makes the grid rebuild when the day changes, even if
                // the counts stay the same.
                val yearDraw = remember(
                    i2,
                    i1,
                    data,
                    l,
                    l1,
                    chars,
                ) { heatmapCells(i2, i3, data1, l, l1, chars) }
                Canvas(modifier2, yearDraw)
                PluginEntries.AxisLabels(listOf("一年前", "本周"))
                val progression = IntRange(i2, i3)
                var i4 = 0
                // Counts days in the same range with any characters typed, so zero-count days
                // never add to the active total.
                for (d in progression) {
                    if (data1.chars(d) > 0L) {
                        ++i4
                        if (i4 < 0) {
                            throw ArithmeticException()
                        }
                    }
                }
                val s = "近一年活跃 " + i4 + " 天"
                val bodySmall = MaterialTheme.typography.bodySmall
                val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
                val modifier3 = Modifier.padding(top = 6.dp)
                Text(s, modifier3, onSurfaceVariant, style = bodySmall)
            }
        }
    }
}
