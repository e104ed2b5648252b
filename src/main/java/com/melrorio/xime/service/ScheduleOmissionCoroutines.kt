/*
 * Refines candidates after a typing pause by waiting an adaptive delay, then stopping if the
 * session, selection source or pending commands changed, or if this or a shorter length bucket was
 * slow twice within five minutes. Otherwise it refines on the key dispatcher, records whether that
 * took over 100ms, and redraws when the result changed and is still current.
 */
package com.melrorio.xime.service

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun refineOmission(
    controller: ImeSessionController,
    ui: InputUIState,
    state: CandidateState,
    length: Int,
) {
    // 约 1.5× 最近间隔的中位数，限制在 180–450ms；间隔样本不足 3 个时用 180ms
    val gap = controller.omissionPause.let { pause ->
        if (pause.gapCount < 3) {
            180L
        } else {
            // Copying just the filled samples leaves the shared gap buffer unsorted; gaps 100, 200
            // and 300 give a median of 200, so the wait is 300ms.
            val sorted = pause.gaps.copyOf(pause.gapCount)
            sorted.sort()
            (sorted[pause.gapCount / 2] * 3 / 2).coerceIn(180L, 450L)
        }
    }
    delay(gap)
    // 用户已接新输入：丢弃
    if (controller.service.uiState.value.inputSessionId != ui.inputSessionId) return
    if (!hasSameSelectionSource(state, controller.service.candidateState.value)) return
    if (controller.service.inputCommands.hasPendingCommands) return
    // 本长度档及更短的档在 5 分钟内慢过两次：跳过
    val checkedAt = SystemClock.uptimeMillis()
    // Lengths 0–7 map to bucket 0 and 80 or more to bucket 10, and a slow shorter bucket also
    // skips the run.
    val maxBucket = (length / 8).coerceIn(0, 10)
    for (index in 0..maxBucket) {
        if (controller.omissionPause.slowCount[index] >= 2 &&
            checkedAt - controller.omissionPause.slowAt[index] < 300_000L
        ) return
    }
    // The value stays -1 unless the refine step reports its elapsed time, so a skipped run leaves
    // the slow counters untouched.
    val timing = LongArray(1) { -1L }
    val changed = withContext(controller.service.keyProcessingDispatcher) {
        refineCandidatesIfStable(controller, state, timing)
    }
    if (timing[0] >= 0) {
        // 超过 100ms 记为慢（最多累计 2 次）并记下时间；快则清零
        val pause = controller.omissionPause
        val now = SystemClock.uptimeMillis()
        val bucket = (length / 8).coerceIn(0, 10)
        if (timing[0] > 100L) {
            if (pause.slowCount[bucket] < 2) pause.slowCount[bucket]++
            pause.slowAt[bucket] = now
        } else {
            pause.slowCount[bucket] = 0
        }
        if (KeyLatencyProbe.enabled) Log.d(
            "CyIMELatency",
            "refine len=$length ms=${timing[0]} changed=$changed",
        )
    }
    if (changed &&
        controller.service.uiState.value.inputSessionId == ui.inputSessionId &&
        controller.service.candidateState.value.engineRevision == state.engineRevision
    ) {
        controller.omissionRevision = state.engineRevision + 1
        controller.service.updateUI()
    }
}
