/*
 * Holds a snapshot of the current setup choices together with voice, prediction, swipe, size and
 * glass-related settings.
 */
package com.melrorio.xime.model

data class SetupMoreFacts(
    val current: SetupMoreChoices,
    val sttEnabled: Boolean,
    val predictionEnabled: Boolean,
    val reverseSwipe: Boolean,
    val candidateSp: Int,
    val keyScalePercent: Int,
    val glassCost: String?,
    val reverseDeleteSwipe: Boolean,
    val glideLock: String?,
)
