/*
 * Runs one of fourteen no-argument actions on a CaptionController, chosen by arity: start, pause
 * and font calls, a language download, three guarded model downloads, and a persisted reply flip.
 * The last action returns a Boolean instead of Unit.
 */
package com.melrorio.xime.ui.caption

import android.content.SharedPreferences
import com.melrorio.xime.model.ModelDownloadState
import kotlinx.coroutines.launch

/**
 * Caption screen callbacks on a [CaptionController]; [arity] selects which one runs.
 */
class CaptionScreenLambda7(val controller: CaptionController, val arity: Int) : Function0<Any> {
    override operator fun invoke(): Any {
        when (arity) {
            0 -> controller.cycleFont()
            1 -> controller.start()
            2 -> controller.pause()
            3 -> controller.downloadLanguage(controller.language)
            4 -> {
                // The state becomes Downloading before the coroutine launches, so a repeat call
                // made meanwhile sees it and does nothing; arities 5 and 6 use the same guard for
                // their own fields.
                if (controller.streamingDownload !is ModelDownloadState.Downloading) {
                    controller.streamingDownload = ModelDownloadState.Downloading(0L, -1L, 0.0f)
                    controller.scope.launch { controller.fetchStreamingModel() }
                }
            }
            5 -> {
                if (controller.refinementDownload !is ModelDownloadState.Downloading) {
                    controller.refinementDownload = ModelDownloadState.Downloading(0L, -1L, 0.0f)
                    controller.scope.launch { controller.fetchRefinementModel() }
                }
            }
            6 -> {
                if (controller.downloadState !is ModelDownloadState.Downloading) {
                    controller.downloadState = ModelDownloadState.Downloading(0L, -1L, 0.0f)
                    controller.scope.launch { controller.fetchModel() }
                }
            }
            7 -> controller.start()
            8 -> controller.start()
            9 -> {
                // The new value is stored on the controller and written to preferences under
                // reply_flipped through apply.
                val flipped = !controller.replyFlipped
                controller.replyFlipped = flipped
                (controller.flipMemory.delegate as SharedPreferences).edit()
                        .putBoolean("reply_flipped", flipped).apply()
            }
            10 -> controller.start()
            11 -> controller.cycleFont()
            12 -> controller.pause()
            else -> {
                // True while any segment still has text left to reveal
                val segments = controller.segments
                // An empty list gives false; otherwise the result is true at the first segment
                // whose text length exceeds its revealed count, for example a length of 10 with 7
                // revealed.
                val rudeTail: Boolean = segments.isEmpty()
                if (rudeTail)
                {
                    return false
                }
                for (element in segments)
                {
                    val reveal = element.reveal
                    val rudeHead: Boolean = reveal.text.length - reveal.revealed.intValue > 0
                    if (rudeHead)
                    {
                        return true
                    }
                }
                return false
            }
        }
        return Unit
    }
}
