/*
 * Checks an offline translation request against the direction table, the native library and the
 * downloaded model, then queues inference on the shared single worker. Each request takes a new id
 * and becomes the newest, so an older task still in the queue skips itself, and a cancelled id
 * also suppresses delivery. Every run reschedules a 60 second engine close, which the next run
 * cancels.
 */
package com.melrorio.xime.translate

import android.content.Context
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.core.lua.OfflineTranslateHostApi
import com.melrorio.xime.plugin.core.lua.OfflineTranslateListener
import com.melrorio.xime.plugin.core.lua.OfflineTranslateStatus
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.TimeUnit

/** 宿主端离线翻译：方向 -> 模型，串行推理 + 60 秒 no-touch 关引擎。 */
internal class OfflineTranslateHostApiImpl(context: Context) : OfflineTranslateHostApi {
    private val app = context.applicationContext

    override fun status(from: String, to: String): OfflineTranslateStatus = OfflineTranslation.status(app, from, to)

    /**
     * Null is returned both when a download is started and when the model is already present; a
     * string is the error message.
     */
    override fun download(from: String, to: String): String? {
        val pair = OfflineTranslation.direction(from, to)
            ?: return "离线翻译没有这个方向"
        if (!OfflineTranslatorNative.load()) return "这台手机不支持离线翻译"
        val model = ModelManager.getModel(pair.modelId)
            ?: return "离线翻译没有这个方向"
        if (!ModelManager.isModelDownloaded(app, model)) {
            ModelManager.downloadModelInBackground(app, model)
        }
        return null
    }

    override fun translate(text: String, from: String, to: String, listener: OfflineTranslateListener): Int {
        val pair = OfflineTranslation.direction(from, to)
        val error = when {
            pair == null -> "离线翻译没有这个方向"
            !OfflineTranslatorNative.load() -> "这台手机不支持离线翻译"
            !ModelManager.isModelDownloaded(app, pair.modelId) -> "离线翻译模型还没下载"
            else -> null
        }
        if (error != null) {
            listener.onError(error)
            return -1
        }

        // newestId is set before queueing, so any earlier task still waiting bails out at its
        // first check.
        val requestId = OfflineTranslation.nextId.getAndIncrement()
        OfflineTranslation.newestId = requestId
        val appCopy = app.applicationContext
        OfflineTranslation.worker.execute {
            if (requestId != OfflineTranslation.newestId || requestId == OfflineTranslation.cancelledId) return@execute
            // This stops the pending idle close if it has not started, so the engine survives
            // back-to-back requests.
            OfflineTranslation.idleClose?.cancel(false)
            val result = runCatching {
                // pair is non-null here because a null pair already returned with an error.
                val engine = OfflineTranslation.engineFor(appCopy, pair!!)
                OfflineTranslatorNative.nativeTranslate(engine, text)
            }
            OfflineTranslation.idleClose = OfflineTranslation.worker.schedule(
                { OfflineTranslation.closeEngine() },
                60_000,
                TimeUnit.MILLISECONDS,
            )
            // Cancellation is checked again after the native call, so a cancel that arrives during
            // inference still suppresses the callback.
            if (requestId == OfflineTranslation.cancelledId) return@execute
            result.onSuccess(listener::onDone)
            result.onFailure { throwable ->
                FileLogger.w("OfflineTranslation", "离线翻译失败", throwable)
                // Dropping the engine after a failure forces the next request to reload it.
                OfflineTranslation.closeEngine()
                listener.onError("离线翻译出错：${throwable.message ?: throwable.javaClass.simpleName}")
            }
        }
        return requestId
    }

    override fun cancel(requestId: Int) {
        // Only the latest cancelled id is kept; the -1 returned for a rejected request is ignored.
        if (requestId >= 0) OfflineTranslation.cancelledId = requestId
    }
}
