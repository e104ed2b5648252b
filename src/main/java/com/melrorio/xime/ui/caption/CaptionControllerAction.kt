/*
 * Runs one controller action picked by classId: it writes the transcript, fails with a fixed
 * message, stops or cancels the client's pending callback, tears down the service binding, or
 * deletes old saved captions. Stop and cancel both clear client.callback before calling the
 * service, so a repeat of the action finds null and does nothing.
 */
package com.melrorio.xime.ui.caption

import com.melrorio.xime.util.FileLogger

internal class CaptionControllerAction(
    private val controller: CaptionController,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            1 -> controller.writeTranscript()
            3 -> cancelCallback()
            5 -> controller.fail("语音服务中断了，点“重新开始”")
            4 -> {
                val client = controller.client
                val callback = client.callback
                if (callback != null) {
                    client.callback = null
                    try {
                        client.requireService().stop(callback)
                    } catch (e: Exception) {
                        FileLogger.w("CaptionInferenceClient", "stop: " + e.message)
                    }
                }
            }

            // cancelCallback and resetSpeakers run before service is set to null, because both
            // reach the service through requireService.
            0 -> {
                cancelCallback()
                try {
                    controller.client.requireService().resetSpeakers()
                } catch (e: Exception) {
                }
                val client = controller.client
                client.callback = null
                client.listener = null
                try {
                    client.context.unbindService(client.connection)
                } catch (e: Exception) {
                }
                client.service = null
            }

            2 -> {
                // Captions untouched for 3 days are deleted.
                val threshold = System.currentTimeMillis() - 259200000L
                val expired = controller.savedCaptions().filter { it.modifiedMs < threshold }
                val removed = expired.count { caption ->
                    runCatching {
                        // A caption with a file is deleted directly. Otherwise its uri goes
                        // through the content resolver and counts only if it deleted at least one
                        // row. A null uri or any exception counts as not removed.
                        caption.file?.delete()
                            ?: (controller.app.contentResolver.delete(requireNotNull(caption.uri), null, null) > 0)
                    }.getOrDefault(false)
                }
                if (removed > 0) {
                    FileLogger.i("Caption", "removed $removed caption files older than 3 days")
                }
            }

            else -> cancelCallback()
        }
    }

    private fun cancelCallback() {
        val client = controller.client
        val callback = client.callback
        if (callback != null) {
            client.callback = null
            try {
                client.requireService().cancel(callback)
            } catch (e: Exception) {
            }
        }
    }
}
