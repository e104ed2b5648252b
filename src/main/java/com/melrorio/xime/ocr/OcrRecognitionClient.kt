/*
 * Binds to the in-app recognition service and runs one recognition at a time over Messenger. The
 * bitmap is written as a PNG into the cache's ocr-frames directory, and only its file name and
 * optional table format are sent. A reply handler on the main looper completes the pending
 * deferred. The service Messenger is held in `ready` once connected, and `ready` fails if binding
 * fails or the service disconnects. `recognize` and the reply handler share `request` and
 * `nextId`. Call close to cancel waiting work and unbind.
 */
package com.melrorio.xime.ocr

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

class OcrRecognitionClient(private val context: Context) : AutoCloseable {
    private val ready = CompletableDeferred<Messenger>()
    private var request: CompletableDeferred<String>? = null
    private var nextId = 0
    private var closed = false

    private val reply = Messenger(Handler(Looper.getMainLooper()) { message ->
        if (!closed && message.arg1 == nextId) {
            val error = message.data.getString("error")
            val pending = request
            when {
                error != null -> pending?.completeExceptionally(IllegalStateException(error))
                pending != null -> pending.complete(message.data.getString("text").orEmpty())
            }
        }
        // Returning true marks every message as handled, including dropped ones.
        true
    })

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            ready.complete(Messenger(binder))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            val error = IllegalStateException("识别服务已断开，请重新打开")
            ready.completeExceptionally(error)
            // Fails the in-flight request so recognize stops waiting on a reply that will not
            // come.
            request?.completeExceptionally(error)
        }
    }

    private val bound = context.bindService(
        Intent(context, OcrRecognitionService::class.java),
        connection,
        Context.BIND_AUTO_CREATE,
    )

    init {
        // When bindService returns false no connection callback follows, so failing `ready` here
        // keeps recognize from awaiting forever.
        if (!bound) ready.completeExceptionally(IllegalStateException("无法启动识别"))
    }

    /** Sends the bitmap to the recognition service as a cached PNG frame and waits for its text. */
    suspend fun recognize(
        bitmap: Bitmap,
        table: OcrTableLayout.Format?,
    ): String {
        // Only one request may be outstanding; a second concurrent call throws
        // IllegalStateException.
        check(!closed && request == null)
        val pending = CompletableDeferred<String>()
        request = pending
        // The id is bumped before sending so the reply handler matches only this request's answer.
        val id = ++nextId

        val frameDir = File(context.cacheDir, "ocr-frames").apply { mkdirs() }
        val frameFile = File(frameDir, "${UUID.randomUUID()}.png")
        try {
            withContext(Dispatchers.IO) {
                // PNG is lossless, so the quality argument has no effect; the write runs on the IO
                // dispatcher, off the caller's thread.
                frameFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            val service = ready.await()
            val message = Message.obtain(null, OcrRecognitionService.RECOGNIZE, id, 0).apply {
                data = Bundle().apply {
                    // Only the bare name is sent; the service rebuilds the path under its own
                    // cacheDir.
                    putString("file", frameFile.name)
                    if (table != null) putString("table", table.name)
                }
                replyTo = reply
            }
            service.send(message)
            return pending.await()
        } finally {
            // Clearing `request` on success, failure or cancellation lets the next recognize pass
            // the check; NonCancellable lets the delete run even after cancellation.
            request = null
            withContext(NonCancellable + Dispatchers.IO) { frameFile.delete() }
        }
    }

    override fun close() {
        closed = true
        request?.cancel()
        ready.cancel()
        // Unbinds only when the earlier bindService call succeeded.
        if (bound) context.unbindService(connection)
    }
}
