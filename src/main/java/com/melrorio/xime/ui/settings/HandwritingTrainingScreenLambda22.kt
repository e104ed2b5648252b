package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

class HandwritingTrainingScreenLambda22(
    private val model: HandwritingTrainingViewModel,
    private val hasConsent: Boolean,
    private val context: Context,
    private val feedText: MutableState<Boolean>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            // Both branches go through withConsent with the same hasConsent and feedText. classId
            // only picks which action (0 or 1) runs afterwards.
            0 -> withConsent(hasConsent, context, feedText, HandwritingTrainingScreenLambda61(model, 0))
            else -> withConsent(hasConsent, context, feedText, HandwritingTrainingScreenLambda61(model, 1))
        }
    }
}
