/*
 * Wraps the arguments for one settings toggle row into a composable callback: invoking it with a
 * Composer draws either KeyVisualEffectToggle or KeyGapLightEventToggle from GuideText, chosen by
 * classId, and passes the stored title, summary, checked state, cost and change callback straight
 * through.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.settings.PerformanceCosts.Item

class KeyEffectSettingsScreenKtExternalSyntheticLambda10 private constructor(
    val classId: Int,
    val title: String,
    val summary: String,
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
    val cost: Item,
) : Function2<Composer, Int, Unit> {

    /**
     * Selects classId 1, so invoke draws KeyGapLightEventToggle; this overload differs from the
     * other only in taking cost before onCheckedChange.
     */
    constructor(
        title: String,
        summary: String,
        checked: Boolean,
        cost: Item,
        onCheckedChange: (Boolean) -> Unit,
        ignoredId: Int,
    ) : this(1, title, summary, checked, onCheckedChange, cost)

    /**
     * Selects classId 0, so invoke draws KeyVisualEffectToggle; here onCheckedChange comes before
     * cost.
     */
    constructor(
        title: String,
        summary: String,
        checked: Boolean,
        onCheckedChange: (Boolean) -> Unit,
        cost: Item,
        ignoredId: Int,
    ) : this(0, title, summary, checked, onCheckedChange, cost)

    override fun invoke(p1: Composer, p2: Int) {
        // Any classId other than 0 falls to KeyGapLightEventToggle, and the public constructors
        // only ever set 0 or 1.
        when (classId) {
            0 -> GuideText.KeyVisualEffectToggle(
                Updater.updateChangedFlags(24631),
                p1,
                cost,
                title,
                summary,
                onCheckedChange,
                checked,
            )
            else -> GuideText.KeyGapLightEventToggle(
                Updater.updateChangedFlags(3127),
                p1,
                cost,
                title,
                summary,
                onCheckedChange,
                checked,
            )
        }
    }
}
