package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/**
 * Every Cost field has a default, so serialized data missing any field still decodes, leaving that
 * value null or false; readers must handle absent numbers.
 */
object PerformanceCosts {
    /**
     * 单个功能的性能开销数据。
     *
     * - [keyMs]：按键延时开销（毫秒）。
     * - [memoryMb]：额外内存占用（MB）。
     * - [baselineKeyMs]：参考按键延时（毫秒）。
     * - [estimated]：是否为估算值；[note]：说明。
     * - [keyP95Ms]：按键延时开销的 p95（毫秒）。
     * - [basis]：测量依据。
     * - [idleCpuSecPerMin]：空闲时每分钟的 CPU 时间（秒）；[idleCpuEstimated]：该值是否为估算值。
     * - [idleRenderShare]：空闲开销中渲染所占份额。
     */
    @Serializable
    data class Cost(
        val keyMs: Double? = null,
        val memoryMb: Double? = null,
        val baselineKeyMs: Double? = null,
        val estimated: Boolean = false,
        val note: String? = null,
        val keyP95Ms: Double? = null,
        val basis: String? = null,
        val idleCpuSecPerMin: Double? = null,
        val idleCpuEstimated: Boolean = false,
        val idleRenderShare: Double? = null,
    )
}
