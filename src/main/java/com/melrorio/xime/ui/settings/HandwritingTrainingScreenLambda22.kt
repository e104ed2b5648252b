/*
 * Gates contribution actions behind licence consent. classId 0 wraps an export action and any
 * other id an upload action. withConsent either runs the action right away or parks it in feedText
 * for the consent dialog.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.handwriting.training.HandwritingContribution

class HandwritingTrainingScreenLambda22(
    private val model: HandwritingTrainingViewModel,
    private val hasConsent: Boolean,
    private val context: Context,
    private val feedText: MutableState<Any?>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> withConsent(hasConsent, context, feedText, HandwritingTrainingScreenLambda61(model, 0))
            else -> withConsent(hasConsent, context, feedText, HandwritingTrainingScreenLambda61(model, 1))
        }
    }
}

/** Runs [action] once the CC0 licence is accepted; until then [pending] holds it for the consent dialog. */
internal fun withConsent(hasConsent: Boolean, context: Context, pending: MutableState<Any?>, action: () -> Unit) {
    // Either flag is enough; the stored consent is checked only when hasConsent is false. A parked
    // action replaces any action already waiting.
    if (hasConsent || HandwritingContribution.consented(context)) action() else pending.value = action
}
