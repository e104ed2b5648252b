/*
 * Draws one of two controls for a model item, picked by which constructor made the instance. The
 * three-argument constructor yields a ModelTrailingButton call with the item and click action. The
 * two-argument one yields an IconButton that runs the click action and draws its icon from a
 * remembered lambda built around the item state.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt

import com.melrorio.xime.speech.`LocalSpeechSession$$ExternalSyntheticLambda5`
import com.melrorio.xime.viewmodel.ModelItemState

class `MarketHubScreenKt$$ExternalSyntheticLambda120` : Function2<Composer, Int, Unit> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: ModelItemState
    @JvmField val `f$1`: Function0<*>

    // The trailing-button variant; the passed id is not used.
    constructor(state: ModelItemState, onClick: Function0<*>, classId: Int) {
        // Id 0 selects the ModelTrailingButton branch in invoke; the other constructor sets 1 for
        // the IconButton branch.
        `$r8$classId` = 0
        `f$0` = state
        `f$1` = onClick
    }

    // The icon-button variant.
    constructor(onClick: Function0<*>, state: ModelItemState) {
        `$r8$classId` = 1
        `f$1` = onClick
        `f$0` = state
    }

    override fun invoke(composer: Composer, changed: Int) {
        val state = `f$0`
        when (`$r8$classId`) {
            0 -> {
                val updateChangedFlags = Updater.updateChangedFlags(9)
                GuideText.ModelTrailingButton(state, `f$1`, composer, updateChangedFlags)
            }
            else -> {
                // The body runs unless the two lowest flag bits equal 2; bit 0 is passed along so
                // the composer can still demand a run.
                val shouldRun = (changed and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changed and 1, shouldRun)) {
                    val icon = Thread_jvmKt.rememberComposableLambda(
                        -704652441,
                        `LocalSpeechSession$$ExternalSyntheticLambda5`(19, state), gapComposer
                    )
                    // The click action goes straight to IconButton, and the icon lambda is
                    // remembered under a fixed key, so recomposition at the same position reuses
                    // it.
                    CardKt.IconButton(`f$1`, null, false, null, null, icon, gapComposer, 1572864, 62)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
    }
}
