package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.ui.i18n.invokeComposable
import com.melrorio.xime.stats.TypingStatsData

// Restart lambda for the daily card (classId 0) or the today card (other classId).
class TypingStatsScreenKtExternalSyntheticLambda10(
    @JvmField val data: TypingStatsData,
    @JvmField val number: Int,
    flags: Int,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The flags argument is never read. Both branches redraw their card and ignore p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val composer = p1 as Composer
        when (classId) {
            0 -> {
                invokeComposable(composer) { PluginEntries.DailyCard(data, number) }
                return unit
            }
            else -> {
                invokeComposable(composer) { PluginEntries.TodayCard(data, number) }
                return unit
            }
        }
    }
}
