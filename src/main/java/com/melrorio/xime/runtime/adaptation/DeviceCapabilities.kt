package com.melrorio.xime.runtime.adaptation

/** A snapshot of what the device offers; unknown values are null. */
class DeviceCapabilities(
    @JvmField val bootElapsedMs: Long,
    @JvmField val sdk: Int,
    supportedAbis: List<String>,
    lowRamDevice: Boolean?,
    @JvmField val totalMemoryBytes: Long?,
    availableProcessors: Int?,
    maximumCpuFrequencyKiloHertz: Long?,
    cpuMeasurement: CpuMeasurement?,
) {
    @JvmField val abis: List<String> = supportedAbis
    @JvmField val lowRam: Boolean? = lowRamDevice
    @JvmField val processors: Int? = availableProcessors
    @JvmField val maxCpuKHz: Long? = maximumCpuFrequencyKiloHertz
    @JvmField val cpu: CpuMeasurement? = cpuMeasurement

    private fun fields() = listOf(bootElapsedMs, sdk, abis, lowRam, totalMemoryBytes, processors, maxCpuKHz, cpu)

    override fun equals(other: Any?): Boolean = other is DeviceCapabilities && fields() == other.fields()

    override fun hashCode(): Int = fields().hashCode()

    override fun toString(): String =
        "DeviceCapabilities(sdk=$sdk, abis=$abis, lowRam=$lowRam, totalMemoryBytes=$totalMemoryBytes, " +
            "processors=$processors, maxCpuKHz=$maxCpuKHz, cpu=$cpu)"

    /**
     * UNKNOWN without the memory size or the low-RAM flag; CONSERVATIVE on a low-RAM device or
     * under 4 GiB; MEASUREMENT_ELIGIBLE from 8 GiB with at least 8 cores; STANDARD otherwise.
     */
    val memoryEstimate: MemoryEstimate
        get() {
            val memory = totalMemoryBytes?.takeIf { it > 0L }
            return when {
                memory == null || lowRam == null -> MemoryEstimate.UNKNOWN
                lowRam || memory < GIB * 4 -> MemoryEstimate.CONSERVATIVE
                memory >= GIB * 8 && (processors ?: 0) >= 8 -> MemoryEstimate.MEASUREMENT_ELIGIBLE
                else -> MemoryEstimate.STANDARD
            }
        }

    private companion object {
        const val GIB = 1024L * 1024L * 1024L
    }
}
