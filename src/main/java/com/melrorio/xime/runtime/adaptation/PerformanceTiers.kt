package com.melrorio.xime.runtime.adaptation

/**
 * Classifies a device into a [PerformanceTier] from its memory, core count and,
 * when available, a measured CPU benchmark. The lower of the memory-derived and
 * CPU-derived tiers wins.
 */
object PerformanceTiers {
    val cpuThresholds = CpuThresholds()

    fun classify(capabilities: DeviceCapabilities, thresholds: CpuThresholds = cpuThresholds): PerformanceTier =
        explain(capabilities, thresholds).tier

    /**
     * Tier implied by the CPU measurement alone: LOW at or above either
     * threshold, MEDIUM otherwise, null without a usable measurement.
     */
    fun cpuTier(measurement: CpuMeasurement?, thresholds: CpuThresholds?): PerformanceTier? {
        if (measurement == null || thresholds == null) return null
        val single = measurement.singleNs.takeIf { it > 0L } ?: return null
        val dual = measurement.dualNs.takeIf { it > 0L } ?: return null
        // minOf relies on LOW ordering before MEDIUM. The result is never HIGH, so the CPU can
        // lower the tier but never raise it.
        return minOf(
            if (single >= thresholds.lowSingleNs) PerformanceTier.LOW else PerformanceTier.MEDIUM,
            if (dual >= thresholds.lowDualNs) PerformanceTier.LOW else PerformanceTier.MEDIUM,
        )
    }

    /** The resulting [Verdict], with the factor that limited the tier. */
    fun explain(capabilities: DeviceCapabilities, thresholds: CpuThresholds): Verdict {
        val memory = capabilities.totalMemoryBytes?.takeIf { it > 0L }
        val processors = capabilities.processors?.takeIf { it > 0 }
        val cpu = cpuTier(capabilities.cpu, thresholds)
        // lowRam must be explicitly false; true or null falls through to LOW with UNKNOWN.
        if (capabilities.lowRam == false && memory != null && processors != null) {
            // Below 4 GiB (4,294,967,296 bytes), the tier is LOW whatever the CPU measures.
            if (memory < 4L * 1024L * 1024L * 1024L) return Verdict(PerformanceTier.LOW, Verdict.Limit.MEMORY, cpu)
            if (processors < 4) {
                return Verdict(
                    PerformanceTier.LOW,
                    if (cpu == null) Verdict.Limit.UNMEASURED else Verdict.Limit.CPU,
                    cpu,
                )
            }
            // 8 GiB is 8,589,934,592 bytes.
            val memoryTier =
                if (memory >= 8L * 1024L * 1024L * 1024L) PerformanceTier.HIGH else PerformanceTier.MEDIUM
            if (cpu == null) {
                // Without a benchmark, fall back to the maximum CPU clock.
                val maxCpuKHz = capabilities.maxCpuKHz?.takeIf { it > 0L }
                // An unknown clock counts as fast enough. With no benchmark, even 8 GiB reaches at
                // most MEDIUM; 1_800_000 kHz is 1.8 GHz.
                return Verdict(
                    if (maxCpuKHz == null || maxCpuKHz >= 1_800_000L) PerformanceTier.MEDIUM else PerformanceTier.LOW,
                    Verdict.Limit.UNMEASURED, null,
                )
            }
            if (memoryTier < cpu) return Verdict(memoryTier, Verdict.Limit.MEMORY, cpu)
            // For example, 8 GiB (HIGH) with a MEDIUM CPU gives MEDIUM, limited by CPU.
            return Verdict(cpu, Verdict.Limit.CPU, cpu)
        }
        return Verdict(PerformanceTier.LOW, Verdict.Limit.UNKNOWN, cpu)
    }

    /**
     * Values are in nanoseconds, so a single-core median of 80 ms or more means LOW.
     */
    data class CpuThresholds(
        val highSingleNs: Long? = null,
        val highDualNs: Long? = null,
        val lowSingleNs: Long = 80_000_000L,
        val lowDualNs: Long = 85_000_000L,
    )

    data class Verdict(val tier: PerformanceTier, val limit: Limit, val cpuTier: PerformanceTier?) {
        enum class Limit { CPU, MEMORY, UNMEASURED, UNKNOWN }
    }
}
