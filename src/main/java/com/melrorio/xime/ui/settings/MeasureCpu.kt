/*
 * Runs the CPU benchmark off the main thread, pads the whole action to at least about 800 ms, then
 * writes the outcome into the caller's Compose states and refreshes the UI config. The skip
 * reason, the retest flag, the reread device snapshot and the cleared running flag are all set
 * after the padding.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.runtime.adaptation.CpuBenchmarkRunner
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.ui.i18n.UiTexts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 跑一遍 CPU 测速，把结果写回各 UI 状态；手动重测被跳过时弹提示说明原因。
 */
internal suspend fun measureCpu(
    force: Boolean,
    context: Context,
    cpuSkipped: MutableState<CpuBenchmarkRunner.Skip?>,
    cpuRetested: MutableState<Boolean>,
    device: MutableState<RuntimePreferences.Snapshot>,
    cpuRunning: MutableState<Boolean>,
    settings: MutableState<RuntimeSettings>,
    auto: MutableState<Boolean>,
    version: MutableIntState,
) {
    // 先测，再垫时间把整段动作撑到约 800ms。
    val startedAt = SystemClock.uptimeMillis()
    val outcome = withContext(Dispatchers.Default) { runCpuBenchmark(force, context) }
    // If the benchmark took 300 ms, remaining is 500 and the wait fills up to 800 ms; if it took
    // 900 ms, remaining is -100 and there is no wait.
    val remaining = 800L - (SystemClock.uptimeMillis() - startedAt)
    delay(if (remaining < 0L) 0L else remaining)

    // Any outcome other than Skipped gives null here, which clears an earlier skip reason.
    val skipped = (outcome as? CpuBenchmarkRunner.Outcome.Skipped)?.reason
    cpuSkipped.value = skipped
    // 手动重测被跳过时，当场说明原因。
    if (force) {
        val toast =
            when (skipped) {
                CpuBenchmarkRunner.Skip.KEYBOARD_OPEN -> "键盘开着，收起键盘再点重测"
                CpuBenchmarkRunner.Skip.BATTERY_SAVER -> "省电模式开着，测出来会偏低，关掉后再点重测"
                CpuBenchmarkRunner.Skip.THERMAL_THROTTLE -> "设备过热，系统在降频，凉下来再点重测"
                CpuBenchmarkRunner.Skip.TOO_SHORT -> "本机测不了 CPU"
                // With no skip reason no toast is shown.
                null -> null
            }
        toast?.let { UiTexts.showToast(context, it) }
    }
    // 只有手动触发且真的测出了结果，才算"这次重测过"。
    val ranThisTap = force && outcome is CpuBenchmarkRunner.Outcome.Measured
    cpuRetested.value = ranThisTap

    device.value = RuntimePreferences.read(context)
    // cpuRunning is only cleared here, after the padded wait and the reread snapshot.
    cpuRunning.value = false
    refreshUiConfig(context, version, settings, auto)
}
