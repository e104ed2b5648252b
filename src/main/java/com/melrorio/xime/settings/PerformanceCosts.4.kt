package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/**
 * 「输入性能开销」的成本数据：按词库规模的基准点表、各来源与推算结果，均为纯数据。
 */
object PerformanceCosts {

    /**
     * Every measurement defaults to null, so a point can hold only its word count, and fields
     * absent from the serialized data decode to these defaults.
     */
    @Serializable
    data class DictionaryPoint(
        val words: Int,
        val keyMs: Double? = null,
        val keyP95Ms: Double? = null,
        val memoryMb: Double? = null,
        val dictionaries: List<String> = emptyList(),
    )

    /**
     * Data without version or devices decodes as version 1 with an empty device list.
     */
    @Serializable
    data class Table(val version: Int = 1, val devices: List<Device> = emptyList())

    data class Source(
        val device: Device,
        val local: Boolean,
        val sameModel: Boolean,
        val scaled: Boolean = false,
        val here: Here? = null,
    )

    data class Here(val batteryMah: Double?, val screenPixels: Long?)

    data class Load(
        val keyMs: Double,
        val keyP95Ms: Double,
        val memoryMb: Double,
        val idleCpuSecPerMin: Double,
        val estimated: Boolean,
        val idleCpuEstimated: Boolean,
        val idleRenderShare: Double,
    )
}
