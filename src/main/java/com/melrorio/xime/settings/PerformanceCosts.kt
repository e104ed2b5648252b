package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

class PerformanceCosts {
    /**
     * keyMs is required when decoding; the other fields may be absent.
     */
    @Serializable
    data class Baseline(
        val keyMs: Double,
        val memoryMb: Double? = null,
        val keyP95Ms: Double? = null,
    )

    /**
     * Every field has a default, so any field may be absent.
     */
    @Serializable
    data class Combo(
        val name: String = "",
        val on: List<String> = emptyList(),
        val keyMs: Double? = null,
        val memoryMb: Double? = null,
    )
}
