/*
 * Builds the body of the today summary card as a ColumnScope composable lambda. It shows a large
 * count of the given day's characters with the title badge, an optional hint toward the next
 * title, and a row of four small stats. Each figure is recomputed from data and totalChars
 * whenever the lambda runs.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.stats.TypingStatsText
import com.melrorio.xime.stats.TypingStatsText.Title
import com.melrorio.xime.ui.i18n.Text

internal fun todayStatsContent(
    totalChars: Long,
    data: TypingStatsData,
    day: Int,
    title: Title,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp)) {
        // Bottom alignment rests the suffix and the badge on the bottom edge of the tall 44 sp
        // number, and their bottom paddings lift them to sit level with it.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = TypingStatsText.count(data.chars(day)),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 44.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 46.sp,
            )
            Text(
                text = " 字",
                modifier = Modifier.padding(bottom = 6.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            // The weighted spacer takes all leftover width, which pushes the title badge to the
            // right end of the row.
            Spacer(Modifier.weight(1f))
            // Modifier order matters here: outer padding comes first, then a clip to a pill shape,
            // then a 12% primary tint, then inner padding, so the tint fills the rounded shape
            // around the text.
            Text(
                text = "${title.badge} ${title.name}",
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .clip(RoundedCornerShape(50))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // Next title above the running total and how many characters are still missing to reach it
        val next = TypingStatsText.titles.firstOrNull { it.min > totalChars }?.let { it to (it.min - totalChars) }
        // This takes the first title in list order whose min is above totalChars. For example,
        // totalChars 800 and a min of 1000 give remaining 200. When no title qualifies, the hint
        // is left out.
        if (next != null) {
            val (nextTitle, remaining) = next
            Text(
                text = "距「${nextTitle.name}」还差 ${TypingStatsText.count(remaining)} 字",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Characters per minute, only once at least 30 s of typing time has been recorded
            val speed = data.days[day]?.let { stats ->
                val typed = stats[9]
                val activeMs = stats[8]
                // The math is integer. For example, 300 typed over 45_000 ms gives 300 * 60_000 /
                // 45_000 = 400. Under 30 s, or with nothing typed, the cell shows a dash.
                if (activeMs >= 30_000L && typed > 0L) typed * 60_000L / activeMs else null
            }
            PluginEntries.MiniStat("速度 字/分", speed?.toString() ?: "—", Modifier.weight(1f))
            // A best speed of zero or below is shown as a dash rather than 0.
            PluginEntries.MiniStat("最快 字/分", data.bestSpeed.takeIf { it > 0L }?.toString() ?: "—", Modifier.weight(1f))
            // Consecutive days with input, counted from today or from yesterday if today is still empty
            var streakDay = day
            if (data.chars(streakDay) <= 0L) streakDay--
            var streak = 0
            // For example, today 0, yesterday 5, two days ago 3 and three days ago 0 give a streak
            // of 2. If yesterday is also empty, the streak is 0.
            while (data.chars(streakDay) > 0L) {
                streak++
                streakDay--
            }
            PluginEntries.MiniStat("连续天数", streak.toString(), Modifier.weight(1f))
            PluginEntries.MiniStat("累计字数", TypingStatsText.count(totalChars), Modifier.weight(1f))
        }
    }
}
