/*
 * Reads the clock and progress state, formats a label for the current step, checks free space,
 * then builds the notice on the IO dispatcher and writes the result into preparationStall.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.melrorio.xime.rime.PreparationProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 根据 [PreparationProgress] 的状态和当前时刻 [now] 算出卡顿提示：用户已经等了多久、卡在哪一步、
 * 可用空间是否偏低（低于 300 MiB 时给空间提示）。不在 [quiet] 时直接清掉提示。
 */
internal suspend fun updatePreparationStall(
    quiet: Boolean,
    lastChange: Long,
    context: Context,
    preparationStall: MutableState<PreparationStall?>,
    now: MutableLongState,
    preparationProgress: MutableState<PreparationProgress.State>,
) {
    if (!quiet) {
        preparationStall.value = null
        return
    }
    // Integer division truncates, so 65,900 ms after lastChange gives 65 seconds.
    val stalledSec = (now.longValue - lastChange) / 1000
    val step = preparationProgress.value.step
    val stepLabel = if (step != null) {
        // An empty detail adds nothing, while a detail "x" gives the step label followed by "：x".
        val detail = preparationProgress.value.detail.ifEmpty { null }?.let { "：$it" } ?: ""
        step.label + detail
    } else {
        "还没开始（在等另一项准备结束）"
    }
    // 300 MiB
    val lowSpace = context.filesDir.usableSpace < 314_572_800L
    // Only buildPreparationStall runs on IO, and the state is assigned after withContext returns
    // to the caller's context.
    preparationStall.value = withContext(Dispatchers.IO) {
        buildPreparationStall(stalledSec, stepLabel, lowSpace, preparationProgress)
    }
}
