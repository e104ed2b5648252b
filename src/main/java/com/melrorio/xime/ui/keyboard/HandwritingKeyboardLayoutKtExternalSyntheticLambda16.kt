/*
 * Applies a new set of key metrics to Compose state: a float value, an optional float, and a
 * KeyVisualMetrics whose gutterX is also copied into its own float state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableFloatState

class HandwritingKeyboardLayoutKtExternalSyntheticLambda16(
    val newValue: Float,
    val optionalValue: Float?,
    val metrics: KeyVisualMetrics,
    val valueState: MutableFloatState,
    val optionalValueState: MutableState<Float?>,
    val metricsState: MutableState<KeyVisualMetrics>,
    val gutterXState: MutableFloatState
) : Function0<Unit> {

    override fun invoke() {
        valueState.floatValue = newValue
        optionalValueState.value = optionalValue
        val state = metricsState
        val metrics = metrics
        state.value = metrics
        // gutterXState is written last from the same metrics object, so after the call it matches
        // the gutterX held in metricsState.
        val gutterX = metrics.gutterX
        gutterXState.floatValue = gutterX
    }
}
