package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.stats.TypingStatsData

// Restart lambda for the daily card (classId 0) or the today card (other classId).
class TypingStatsScreenKtExternalSyntheticLambda10(
    @JvmField val data: TypingStatsData,
    @JvmField val number: Int,
    flags: Int,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The flags argument is never read. Both branches redraw their card with
     * updateChangedFlags(57) and ignore p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val composer = p1 as Composer
        when (classId) {
            0 -> {
                PluginEntries.DailyCard(data, number, composer, Updater.updateChangedFlags(57))
                return unit
            }
            else -> {
                PluginEntries.TodayCard(data, number, composer, Updater.updateChangedFlags(57))
                return unit
            }
        }
    }
}
