package com.melrorio.xime.runtime.adaptation

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.util.FileLogger

/** Shared quiet-state gate for the CPU benchmark, its result cache and thermal subscription. */
object CpuBenchmarkRunner {
    private const val CACHE = "device_benchmark"

    // Only one benchmark runs at a time.
    val lock = Any()

    /**
     * Volatile because the benchmark polls it through the lambda passed to measure while another
     * thread sets it.
     */
    @Volatile var keyboardShown: Boolean = false

    enum class Skip { KEYBOARD, POWER_SAVE, THERMAL, UNSUPPORTED }

    sealed interface Outcome {
        data class Measured(val measurement: CpuMeasurement) : Outcome
        data class Skipped(val reason: Skip) : Outcome
    }

    /** Cached measurement for the current build fingerprint, or null. */
    fun cached(context: Context): CpuMeasurement? = runCatching {
        val p = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        // A different schema version or build fingerprint (for example after a system update)
        // discards the cached result.
        if (p.getInt("cpu_version", -1) != 1 ||
            p.getString("cpu_fingerprint", null) != Build.FINGERPRINT
        ) return@runCatching null
        val single = p.getLong("cpu_single_ns", -1)
        val dual = p.getLong("cpu_dual_ns", -1)
        // Missing keys read as -1, so an absent or non-positive value yields no measurement.
        if (single > 0L && dual > 0L) CpuMeasurement(single, dual) else null
    }.getOrNull()

    /**
     * Why the benchmark shouldn't run right now, or null when the device is quiet.
     * With [strict], moderate thermal status is still tolerated.
     */
    fun blocker(context: Context, strict: Boolean): Skip? {
        if (keyboardShown) return Skip.KEYBOARD
        // Failing to get the service or read power-save mode counts as not in power save.
        val pm = runCatching { context.getSystemService(PowerManager::class.java) }.getOrNull()
        if (runCatching { pm?.isPowerSaveMode }.getOrNull() == true) return Skip.POWER_SAVE
        // Thermal status is checked only when the platform supports it and a PowerManager was
        // obtained.
        if (!AndroidPlatform.thermalStatus || pm == null) return null
        // An unreadable thermal status counts as NONE, so it never blocks.
        val ts = runCatching { pm.currentThermalStatus }.getOrDefault(PowerManager.THERMAL_STATUS_NONE)
        if (ts >= if (strict) PowerManager.THERMAL_STATUS_SEVERE else PowerManager.THERMAL_STATUS_MODERATE)
            return Skip.THERMAL
        return null
    }

    /** Registers [onChange] for thermal status changes; the returned function unregisters it. */
    fun subscribe(context: Context, pm: PowerManager, onChange: (Int) -> Unit): () -> Unit {
        val listener = PowerManager.OnThermalStatusChangedListener { status -> onChange(status) }
        // Callbacks arrive on the main thread through the context's main executor.
        pm.addThermalStatusListener(context.mainExecutor, listener)
        // Removes the same listener instance that was added.
        return { pm.removeThermalStatusListener(listener) }
    }

    /**
     * Statuses outside the known constants map to UNKNOWN.
     */
    fun read(pm: PowerManager): ThermalState = when (pm.currentThermalStatus) {
        PowerManager.THERMAL_STATUS_NONE -> ThermalState.NONE
        PowerManager.THERMAL_STATUS_LIGHT -> ThermalState.LIGHT
        PowerManager.THERMAL_STATUS_MODERATE -> ThermalState.MODERATE
        PowerManager.THERMAL_STATUS_SEVERE -> ThermalState.SEVERE
        PowerManager.THERMAL_STATUS_CRITICAL -> ThermalState.CRITICAL
        PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalState.EMERGENCY
        PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState.SHUTDOWN
        else -> ThermalState.UNKNOWN
    }

    /**
     * The lock is held for the whole run, so a second caller waits rather than skipping.
     */
    fun run(context: Context, strict: Boolean): Outcome = synchronized(lock) {
        blocker(context, strict)?.let { return Outcome.Skipped(it) }
        if (!CpuBenchmark.load(null)) return Outcome.Skipped(Skip.UNSUPPORTED)
        // A run without a result counts as interrupted by the keyboard if it is showing,
        // otherwise as unsupported.
        val r = try {
            CpuBenchmark.measure { keyboardShown }
        } catch (e: RuntimeException) {
            FileLogger.e("CpuBenchmark", "CPU benchmark failed", e)
            null
        } ?: return Outcome.Skipped(if (keyboardShown) Skip.KEYBOARD else Skip.UNSUPPORTED)
        // Conditions may have changed during the run; don't persist a result taken under load.
        blocker(context, strict)?.let { return Outcome.Skipped(it) }
        val m = CpuMeasurement(CpuBenchmark.median(r.single), CpuBenchmark.median(r.dual))
        // The stored CPU list combines the single and dual CPU sets with `or`.
        save(context, m, CpuBenchmark.cpuList(r.singleCpus or r.dualCpus))
        FileLogger.i("CpuBenchmark", "single=${r.single} dual=${r.dual} cpus=${CpuBenchmark.cpuList(r.singleCpus)}/${CpuBenchmark.cpuList(r.dualCpus)}")
        return Outcome.Measured(m)
    }

    /**
     * The version written here must match the one checked in cached, or cached will ignore the
     * entry.
     */
    internal fun save(context: Context, m: CpuMeasurement, cpus: String) {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
            .putInt("cpu_version", 1)
            .putString("cpu_fingerprint", Build.FINGERPRINT)
            .putLong("cpu_single_ns", m.singleNs)
            .putLong("cpu_dual_ns", m.dualNs)
            .putString("cpu_cpus", cpus)
            .apply()
    }
}
