/*
 * Acts as one callback for caption events and chooses what to do from the `kind` it was built
 * with. Some kinds only read the controller or push audio to the service, and these run on the
 * calling thread. Kinds 2 and 4 also change counters on the calling thread. Work that touches
 * UI-facing fields is posted to `controller.main`, so it runs later in post order.
 */
package com.melrorio.xime.ui.caption

import android.os.SystemClock
import com.melrorio.xime.model.ModelDownloadState

class CaptionControllerCallback(
    private val controller: CaptionController,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Each branch casts `p1` to the type its kind expects, so a wrong argument type throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                val lang = p1 as CaptionLanguage
                // Returns the second value of the pair from `missingModel`, or null when there is
                // no pair.
                controller.missingModel(lang)?.second
            }
            1 -> {
                val pcm = p1 as ByteArray
                val client = controller.client
                // A session callback must already be set on the client, or `error` throws
                // IllegalStateException before anything is pushed.
                val cb = client.callback ?: error("字幕会话未启动")
                try {
                    client.requireService().push(cb, pcm)
                } catch (e: Exception) {
                    // Any failure from `requireService` or `push` is rethrown as
                    // IllegalStateException, with the original exception kept as the cause.
                    throw IllegalStateException("字幕服务已断开", e)
                }
                Unit
            }
            2 -> {
                val amplitude = p1 as Float
                // This is set before the post, so the posted check sees it. An amplitude of 0.003
                // refreshes it and 0.001 does not.
                if (amplitude > 0.002f) controller.lastLoudAt = SystemClock.elapsedRealtime()
                controller.main.post {
                    controller.lastAmplitude = amplitude
                    // True only while starting, with a non-empty model code and more than 5000 ms
                    // of elapsed-realtime since the last loud sample.
                    controller.quietMessage =
                        controller.starting &&
                            controller.activeModelCode.isNotEmpty() &&
                            SystemClock.elapsedRealtime() - controller.lastLoudAt > 5000L
                }
                Unit
            }
            3 -> {
                val text = p1 as String
                controller.main.post {
                    controller.currentUtterance = text
                    controller.currentWordMillis = emptyList()
                }
                Unit
            }
            4 -> {
                val du = p1 as Float
                // These counters change on the calling thread and are not posted to `main`.
                controller.chunks += 1L
                if (du > controller.peakSinceLog) controller.peakSinceLog = du
                Unit
            }
            5 -> {
                (p1 as List<*>).forEachIndexed { index, item ->
                    val floats = item as FloatArray
                    // Each array is appended after index × 33 ms, so the item at index 2 arrives
                    // 66 ms after the first and the words appear staggered.
                    controller.main.postDelayed(
                        { controller.currentWordMillis += floats },
                        index * 33L,
                    )
                }
            }
            6 -> {
                val state = p1 as ModelDownloadState
                controller.main.post { controller.onDownloadProgress(state) }
                Unit
            }
            7 -> {
                val state = p1 as ModelDownloadState
                controller.main.post { controller.onDownloadFailed(state) }
                Unit
            }
            else -> {
                val state = p1 as ModelDownloadState
                controller.main.post { controller.onDownloadComplete(state) }
                Unit
            }
        }
}
