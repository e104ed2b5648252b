/*
 * Runs recognition on a background HandlerThread reached through a Messenger binder. Each
 * RECOGNIZE message names a PNG frame in the cache's ocr-frames directory. The handler checks the
 * name, decodes the frame and recognizes it with a DocumentOcrEngine.Session created on first use
 * and reused afterwards. It then deletes the frame and replies to replyTo, echoing arg1, with
 * either "text" or "error". The session is used and closed only on the worker thread.
 */
package com.melrorio.xime.ocr

import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Process
import java.io.File

class OcrRecognitionService : Service() {
    private lateinit var worker: HandlerThread
    private lateinit var handler: Handler
    private var session: DocumentOcrEngine.Session? = null

    override fun onCreate() {
        super.onCreate()
        worker = HandlerThread("ocr-line", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }
        handler = Handler(worker.looper) { message ->
            if (message.what != RECOGNIZE) return@Handler false
            val fileName = message.data.getString("file").orEmpty()
            val data = Bundle()
            // Accepts only lowercase hex digits, digits and hyphens before .png, as in the
            // client's UUID names, so no slash or ".." can reach the path.
            if (fileName.matches(Regex("[a-f0-9-]+\\.png"))) {
                val frameFile = File(cacheDir, "ocr-frames/$fileName")
                try {
                    val bitmap = BitmapFactory.decodeFile(frameFile.path)
                        ?: error("Unreadable frame")
                    try {
                        // The session is created on the first request and kept for later ones
                        // until onDestroy.
                        val currentSession = session ?: DocumentOcrEngine.Session(this@OcrRecognitionService)
                            .also { session = it }
                        data.putString(
                            "text",
                            currentSession.recognize(
                                bitmap,
                                message.data.getString("table")?.let { name ->
                                    OcrTableLayout.Format.values().firstOrNull { it.name == name }
                                },
                            ),
                        )
                    } finally {
                        bitmap.recycle()
                    }
                } catch (_: OcrModelMissingException) {
                    data.putString("error", "需要先下载拍照识别模型")
                } catch (_: Exception) {
                    data.putString("error", "识别失败，请重拍")
                } finally {
                    // The frame is deleted whether or not recognition succeeded.
                    frameFile.delete()
                }
            } else {
                data.putString("error", "无效画面")
            }
            // A failed send, for example when the client has gone, is swallowed so the worker
            // keeps handling messages.
            runCatching {
                message.replyTo?.send(
                    Message.obtain(null, RECOGNIZE, message.arg1, 0).apply { this.data = data },
                )
            }
            true
        }
    }

    override fun onBind(intent: Intent): IBinder = Messenger(handler).binder

    override fun onDestroy() {
        // Posted so the session closes on the worker thread after queued requests. quitSafely
        // still runs messages already due, this one included.
        handler.post {
            session?.close()
            session = null
        }
        worker.quitSafely()
        super.onDestroy()
    }

    companion object {
        const val RECOGNIZE = 1
    }
}
