package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

object PerformanceCosts {
    /**
     * One cost in ms; `estimated` defaults to false, so serialized input that omits it decodes as
     * measured.
     */
    @Serializable
    data class Cost(val ms: Double, val estimated: Boolean = false)

    /**
     * No field has a default, so decoding fails when any of the three is missing.
     */
    @Serializable
    data class Baseline(val cold: Double, val warm: Double, val floor: Double)

    /** Measured costs of one device; `model` and `baseline` are required, the rest have defaults. */
    @Serializable
    data class Device(
        val model: String, val name: String = "", val tier: String = "",
        val measuredAt: String = "", val appVersion: String = "", val layout: String = "",
        val baseline: Baseline, val noiseMs: Double = 0.5,
        val items: Map<String, Cost> = emptyMap(),
        val combos: List<Cost> = emptyList(),
        val dictionaries: List<String> = emptyList(),
        val dictionaryBaseline: Baseline? = null,
        val voiceResident: Cost? = null,
        val t9Model: Cost? = null,
        val screenPixels: Long? = null, val mAhPerCpuSec: Double? = null,
    )
}
