/*
 * Checks how PerformanceTiers turns a device's memory, core count, low-RAM flag, clock and
 * optional CPU measurement into a tier, and which limit it reports. Each case builds a
 * DeviceCapabilities with the helper below and reads either the full Verdict from explain, the
 * bare tier from classify, or the memoryEstimate the capabilities derive on their own.
 */
package com.melrorio.xime.runtime.adaptation

import org.junit.Assert.assertEquals
import org.junit.Test

/** Device-adaptive performance: the tier chosen on first run from the device's capabilities. */
class PerformanceTiersTest {
    /**
     * Bytes in one GiB, so memory sizes read as 3 * gib or 8 * gib.
     */
    private val gib = 1024L * 1024L * 1024L

    /**
     * The first three constructor arguments stay fixed, so each case varies only memory, cores,
     * the low-RAM flag, clock and measurement; lowRam defaults to false (known and not low), and
     * null must be passed to make it unknown.
     */
    private fun device(memory: Long?, cores: Int?, lowRam: Boolean? = false, maxKHz: Long? = null, cpu: CpuMeasurement? = null) =
        DeviceCapabilities(0L, 35, listOf("arm64-v8a"), lowRam, memory, cores, maxKHz, cpu)

    /**
     * Every verdict is taken against PerformanceTiers.cpuThresholds, so the cases follow whatever
     * thresholds the tier code itself uses.
     */
    private fun verdict(caps: DeviceCapabilities) = PerformanceTiers.explain(caps, PerformanceTiers.cpuThresholds)

    @Test
    fun tierFollowsTheWeakestOfMemoryCoresAndCpu() {
        // 3 GiB alone pulls an 8-core device to LOW with MEMORY as the limit; the third field
        // stays null because no CPU measurement was given.
        assertEquals(PerformanceTiers.Verdict(PerformanceTier.LOW, PerformanceTiers.Verdict.Limit.MEMORY, null), verdict(device(3 * gib, 8)))
        assertEquals(PerformanceTier.LOW, verdict(device(6 * gib, 2)).tier)
        // Without a benchmark the clock decides, and at most MEDIUM.
        assertEquals(PerformanceTiers.Verdict(PerformanceTier.MEDIUM, PerformanceTiers.Verdict.Limit.UNMEASURED, null), verdict(device(12 * gib, 8, maxKHz = 2_400_000L)))
        // The same 12 GiB, 8-core device drops from MEDIUM at 2_400_000 kHz to LOW at 1_200_000
        // kHz, so the clock alone can set the tier.
        assertEquals(PerformanceTier.LOW, verdict(device(12 * gib, 8, maxKHz = 1_200_000L)).tier)
        // A slow measured CPU lowers an 8 GiB device to LOW.
        val slow = CpuMeasurement(90_000_000L, 20_000_000L)
        // The Verdict's third field carries the tier the measurement itself gives, here LOW, and
        // the limit is CPU.
        assertEquals(PerformanceTiers.Verdict(PerformanceTier.LOW, PerformanceTiers.Verdict.Limit.CPU, PerformanceTier.LOW), verdict(device(8 * gib, 8, cpu = slow)))
        // With the second measurement the same 8 GiB device stays at MEDIUM.
        assertEquals(PerformanceTier.MEDIUM, verdict(device(8 * gib, 8, cpu = CpuMeasurement(10_000_000L, 10_000_000L))).tier)
    }

    @Test
    fun unknownOrLowRamDevicesStayLowAndCountAsConservative() {
        // A null low-RAM flag gives the UNKNOWN limit even with 8 GiB and 8 cores.
        assertEquals(PerformanceTiers.Verdict.Limit.UNKNOWN, verdict(device(8 * gib, 8, lowRam = null)).limit)
        assertEquals(PerformanceTier.LOW, PerformanceTiers.classify(device(8 * gib, 8, lowRam = true)))
        // No memory size gives UNKNOWN; a low-RAM flag gives CONSERVATIVE even at 8 GiB; 6 GiB
        // gives STANDARD and 8 GiB MEASUREMENT_ELIGIBLE.
        assertEquals(MemoryEstimate.UNKNOWN, device(null, 8).memoryEstimate)
        assertEquals(MemoryEstimate.CONSERVATIVE, device(8 * gib, 8, lowRam = true).memoryEstimate)
        assertEquals(MemoryEstimate.STANDARD, device(6 * gib, 8).memoryEstimate)
        assertEquals(MemoryEstimate.MEASUREMENT_ELIGIBLE, device(8 * gib, 8).memoryEstimate)
    }
}
