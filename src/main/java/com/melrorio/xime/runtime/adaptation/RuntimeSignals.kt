package com.melrorio.xime.runtime.adaptation

/** The device's changing conditions at [sampledAtMs] (elapsed time); null where a signal could not be read. */
data class RuntimeSignals(
    val sampledAtMs: Long,
    val powerSave: Boolean?,
    val memoryLow: Boolean?,
    val charging: Boolean?,
    val batteryLow: Boolean?,
    val thermal: ThermalState,
    val animationsEnabled: Boolean?,
)
