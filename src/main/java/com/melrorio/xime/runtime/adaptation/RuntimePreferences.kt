/*
 * Collects device capabilities from Android services and CPU frequency files, and turns runtime
 * signals and user requests into a proposal for animation, key glow, neural prediction and voice
 * correction. resolve is meant to be fed its own previous result. The returned History carries the
 * time confirmed pressure began, the start of the healthy streak and the last recovery. These
 * timestamps delay reductions from slow signals and space out restorations of features. Streak
 * start times carry over only when the previous sample is at most 15 s old.
 */
package com.melrorio.xime.runtime.adaptation

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import com.melrorio.xime.platform.AndroidPlatform
import java.io.File
import java.io.IOException

object RuntimePreferences {
    /**
     * Largest gap between samples for which the pending-pressure and healthy start times carry
     * over from the previous History.
     */
    private const val HISTORY_WINDOW_MS = 15_000L
    /**
     * How long confirmed pressure must last before it limits any feature.
     */
    private const val UNKNOWN_DELAY_MS = 10_000L
    /**
     * How long every signal must stay healthy before a feature held back earlier may rise again.
     */
    private const val RELAXATION_DELAY_MS = 30_000L
    /**
     * Minimum spacing between two recoveries.
     */
    private const val RECOVERY_INTERVAL_MS = 30_000L

    /**
     * Each probe swallows its own failure and yields null or an empty list, so a missing
     * permission or file never aborts the whole read.
     */
    fun read(context: Context): DeviceCapabilities {
        val activityManager = try {
            context.getSystemService(ActivityManager::class.java)
        } catch (e: RuntimeException) {
            null
        }
        // A zero or negative total is treated as unknown.
        val memoryInfo = activityManager?.let { manager ->
            (try {
                ActivityManager.MemoryInfo().also(manager::getMemoryInfo).totalMem
            } catch (e: RuntimeException) {
                null
            })?.takeIf { it > 0 }
        }
        val cpuRoot = File("/sys/devices/system/cpu")
        // Per-policy frequency directories, such as cpufreq/policy0.
        val policyDirs = (try {
            File(cpuRoot, "cpufreq").listFiles()?.toList().orEmpty()
        } catch (e: SecurityException) {
            emptyList<File>()
        })
            .filter { it.name.matches(Regex("policy\\d+")) }
        // Per-core fallback, mapped to cpuN/cpufreq.
        val cpuDirs = (try {
            cpuRoot.listFiles()?.toList().orEmpty()
        } catch (e: SecurityException) {
            emptyList<File>()
        })
            .filter { it.name.matches(Regex("cpu\\d+")) }
            .map { File(it, "cpufreq") }
        // Use the first directory group whose frequencies are all readable.
        val maxFrequencyKiloHertz = listOf(policyDirs, cpuDirs)
            .firstNotNullOfOrNull { directories ->
                directories.takeIf { it.isNotEmpty() }?.map { directory ->
                    try {
                        // Only the first line is parsed. A missing, non-numeric or non-positive
                        // value becomes null and disqualifies its whole group. For example,
                        // policy0=1800000 and policy4=2400000 give 2400000, but one unreadable
                        // policy file drops to the per-core group, and null results if both groups
                        // fail.
                        File(directory, "cpuinfo_max_freq").useLines { lines -> lines.firstOrNull()?.trim()?.toLongOrNull()?.takeIf { it > 0 } }
                    } catch (e: IOException) {
                        null
                    } catch (e: SecurityException) {
                        null
                    }
                }?.takeIf { values -> values.all { it != null } }?.filterNotNull()?.maxOrNull()
            }

        return DeviceCapabilities(
            bootElapsedMs = SystemClock.elapsedRealtime(),
            sdk = AndroidPlatform.sdk,
            supportedAbis = Build.SUPPORTED_ABIS.toList(),
            lowRamDevice = try {
                activityManager?.isLowRamDevice
            } catch (e: RuntimeException) {
                null
            },
            totalMemoryBytes = memoryInfo,
            availableProcessors = (try {
                Runtime.getRuntime().availableProcessors()
            } catch (e: RuntimeException) {
                null
            })?.takeIf { it > 0 },
            maximumCpuFrequencyKiloHertz = maxFrequencyKiloHertz,
            cpuMeasurement = try {
                CpuBenchmarkRunner.cached(context)
            } catch (e: RuntimeException) {
                null
            },
        )
    }

    // Returns 1 when any of the keys is stored, otherwise 2.
    fun origin(preferences: SharedPreferences, vararg keys: String): Int {
        // Keys are checked in order and the first stored one stops the scan; with no keys the
        // result is 2.
        for (key in keys) {
            if (preferences.contains(key)) return 1
        }
        return 2
    }

    /**
     * Pure function of its arguments: it reads only the previous History and returns a new one,
     * with no stored state here.
     */
    fun resolve(
        capabilities: DeviceCapabilities,
        signals: RuntimeSignals,
        requests: RuntimeRequests,
        history: RuntimePolicyResolver.History?,
    ): RuntimePolicyResolver.History {
        val power = signals.powerSave
        val memoryLow = signals.memoryLow
        val charging = signals.charging
        val batteryLow = signals.batteryLow
        val thermal = signals.thermal
        val animationsEnabled = signals.animationsEnabled
        val requestedNeural = requests.neuralPrediction.value
        val requestedGlow = requests.keyGlow.value
        val requestedAnimation = requests.animation.value

        // An out-of-order sample returns the old History untouched; an equal timestamp is still
        // processed.
        if (history != null && signals.sampledAtMs < history.atMs) return history
        val recentHistory = history != null && signals.sampledAtMs - history.atMs <= HISTORY_WINDOW_MS

        // Reductions that take effect on the first sample.
        val immediatePressure = buildSet {
            if (memoryLow == true) add(PolicyReason.LOW_MEMORY)
            if (thermal >= ThermalState.SEVERE) add(PolicyReason.THERMAL_PRESSURE)
        }
        // Reductions that apply only after they have persisted for UNKNOWN_DELAY_MS.
        val confirmedPressure = buildSet {
            if (power == true) add(PolicyReason.POWER_SAVE)
            if (batteryLow == true && charging == false) add(PolicyReason.LOW_BATTERY)
            if (thermal == ThermalState.MODERATE) add(PolicyReason.THERMAL_PRESSURE)
        }
        // Null whenever no confirmed pressure is present, so the wait restarts after any sample
        // free of it.
        val pendingPressureSince = confirmedPressure.takeIf { it.isNotEmpty() }
            ?.let { (if (recentHistory) history?.pendingPressureSinceMs else null) ?: signals.sampledAtMs }
        // Example: power save first seen at 1000 ms stays pending at 5000 ms (4000 < 10000) and
        // joins pressure at 11000 ms.
        val pressure = immediatePressure + if (
            pendingPressureSince == null || signals.sampledAtMs - pendingPressureSince >= UNKNOWN_DELAY_MS
        ) confirmedPressure else emptySet()

        // Healthy means every signal is known and benign. Below API 29 (Q) an unknown thermal
        // state is accepted. The streak keeps its start time only while samples stay recent and
        // healthy.
        val healthySince = if (
            power == false && memoryLow == false && (batteryLow == false || charging == true) &&
            (thermal in setOf(ThermalState.NONE, ThermalState.LIGHT) ||
                capabilities.sdk < Build.VERSION_CODES.Q && thermal == ThermalState.UNKNOWN)
        ) {
            (if (recentHistory) history?.healthySinceMs else null) ?: signals.sampledAtMs
        } else null

        // Battery data counts as known when batteryLow is known, or when charging is true. If
        // batteryLow is true, charging must also be known.
        val unknown = capabilities.memoryEstimate in setOf(MemoryEstimate.UNKNOWN, MemoryEstimate.CONSERVATIVE) ||
            !(power != null && memoryLow != null && (batteryLow != null || charging == true) && (batteryLow != true || charging != null) && thermal != ThermalState.UNKNOWN)
        // The memory estimate wins over missing signals when choosing the reason.
        val unknownReason = when {
            capabilities.memoryEstimate == MemoryEstimate.UNKNOWN -> setOf(PolicyReason.UNKNOWN_SIGNALS)
            capabilities.memoryEstimate == MemoryEstimate.CONSERVATIVE -> setOf(PolicyReason.CONSERVATIVE_MEMORY)
            unknown -> setOf(PolicyReason.UNKNOWN_SIGNALS)
            else -> emptySet()
        }
        val sharedReasons = pressure + unknownReason
        // A null animation setting counts as allowed.
        val systemAllows = animationsEnabled != false

        // Pressure caps the requested level at REDUCED and uncertainty at STANDARD, using
        // AnimationLevel's ordering.
        val animationLevel = when {
            !systemAllows -> AnimationLevel.OFF
            pressure.isNotEmpty() -> minOf(requestedAnimation, AnimationLevel.REDUCED)
            unknown || animationsEnabled == null -> minOf(requestedAnimation, AnimationLevel.STANDARD)
            else -> requestedAnimation
        }
        // The first matching case wins, so a feature the user did not request reports only
        // NOT_REQUESTED.
        val animationReasons = when {
            requestedAnimation == AnimationLevel.OFF -> setOf(PolicyReason.NOT_REQUESTED)
            animationsEnabled == false -> setOf(PolicyReason.SYSTEM_ANIMATIONS_OFF)
            sharedReasons.isNotEmpty() -> sharedReasons
            animationsEnabled == null -> setOf(PolicyReason.UNKNOWN_SIGNALS)
            else -> setOf(PolicyReason.REQUESTED)
        }
        var animation = RuntimeRecommendation(requests.animation, animationLevel, animationReasons)

        val glowReasons = when {
            !requestedGlow -> setOf(PolicyReason.NOT_REQUESTED)
            animationsEnabled == false -> setOf(PolicyReason.SYSTEM_ANIMATIONS_OFF)
            sharedReasons.isNotEmpty() -> sharedReasons
            animationsEnabled == null -> setOf(PolicyReason.UNKNOWN_SIGNALS)
            else -> setOf(PolicyReason.REQUESTED)
        }
        // Glow needs animations to be known as enabled, while animation itself tolerates null.
        var keyGlow = RuntimeRecommendation(requests.keyGlow, requestedGlow && sharedReasons.isEmpty() && animationsEnabled == true, glowReasons)
        // Even when allowed, the reason is RESOURCE_CHECK_REQUIRED rather than REQUESTED.
        var neural = RuntimeRecommendation(
            requests.neuralPrediction,
            requestedNeural && sharedReasons.isEmpty(),
            when {
                !requestedNeural -> setOf(PolicyReason.NOT_REQUESTED)
                sharedReasons.isNotEmpty() -> sharedReasons
                else -> setOf(PolicyReason.RESOURCE_CHECK_REQUIRED)
            },
        )
        // Voice correction is always proposed off; only the reason varies.
        val voice = RuntimeRecommendation(
            requests.voiceCorrection,
            false,
            when {
                !requests.voiceCorrection.value -> setOf(PolicyReason.NOT_REQUESTED)
                sharedReasons.isNotEmpty() -> sharedReasons
                else -> setOf(PolicyReason.MEASUREMENT_REQUIRED)
            },
        )

        // Carried over even when the history is older than HISTORY_WINDOW_MS.
        var lastRecoveryMs = history?.lastRecoveryMs
        // Only increases over the previous proposal are throttled; reductions pass through at
        // once.
        if (history != null) {
            val previous = history.proposal
            // Example: healthy since 0 ms and sampled at 30000 ms qualifies.
            val healthyLongEnough = healthySince != null && signals.sampledAtMs - healthySince >= RELAXATION_DELAY_MS
            // Only one feature may recover per sample.
            var hadRecovery = healthyLongEnough && (lastRecoveryMs == null || signals.sampledAtMs - lastRecoveryMs >= RECOVERY_INTERVAL_MS)
            // Animation claims the recovery slot first, then neural prediction, then key glow. Any
            // increase that loses keeps the previous value with RECOVERY_HOLD.
            if (animation.proposed > previous.animation.proposed) {
                if (hadRecovery) {
                    lastRecoveryMs = signals.sampledAtMs
                    hadRecovery = false
                }
                else animation = RuntimeRecommendation(requests.animation, previous.animation.proposed, setOf(PolicyReason.RECOVERY_HOLD))
            }
            // Reached with hadRecovery false if animation just recovered in this sample.
            if (neural.proposed && !previous.neuralPrediction.proposed) {
                if (hadRecovery) {
                    lastRecoveryMs = signals.sampledAtMs
                    hadRecovery = false
                }
                else neural = RuntimeRecommendation(requests.neuralPrediction, false, setOf(PolicyReason.RECOVERY_HOLD))
            }
            // Last in line, so the flag need not be cleared.
            if (keyGlow.proposed && !previous.keyGlow.proposed) {
                if (hadRecovery) lastRecoveryMs = signals.sampledAtMs
                else keyGlow = RuntimeRecommendation(requests.keyGlow, false, setOf(PolicyReason.RECOVERY_HOLD))
            }
        }

        // atMs records this sample's time, so the next call can skip older samples and measure the
        // streak gaps.
        return RuntimePolicyResolver.History(
            atMs = signals.sampledAtMs,
            proposal = RuntimePolicyProposal(animation, neural, voice, keyGlow),
            pendingPressureSinceMs = pendingPressureSince,
            healthySinceMs = healthySince,
            lastRecoveryMs = lastRecoveryMs,
        )
    }
}
