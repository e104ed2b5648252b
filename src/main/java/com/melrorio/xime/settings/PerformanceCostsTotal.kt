/*
 * Defines the result of a total cost estimate: per-key and p95 milliseconds, memory, cost entries,
 * an optional baseline, and which items were estimated or unmeasured.
 */
package com.melrorio.xime.settings

object PerformanceCosts {

    /** Total cost estimate. */
    data class Total(
        val keyMs: Double,
        val memoryMb: Double,
        val measured: Boolean,
        val unmeasured: ArrayList<Item>,
        val items: List<CostEntry>,
        val baselineKeyMs: Double?,
        val estimated: List<Item>,
        val keyP95Ms: Double,
    )

}
