/*
 * Holds the shared state for offline translation: the supported direction table, one daemon
 * scheduled worker thread, request id counters, and a single native engine handle with the
 * direction it was built for. engineFor and closeEngine change the handle without locking and rely
 * on running on the worker. status reports model readiness or download progress, along with the
 * size in MiB.
 */
package com.melrorio.xime.translate

import android.content.Context
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.core.lua.OfflineTranslateStatus
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicInteger

/** 唯一 worker 串行推理；60 秒 no-touch 调度关引擎。 */
internal object OfflineTranslation {
    data class Direction(
        val from: String,
        val to: String,
        val modelId: String,
        val model: String,
        val sourceVocabulary: String,
        val targetVocabulary: String,
        val shortlist: String,
    )

    val directions = listOf(
        Direction("zh", "en", "translate-zh-en", "model.zhen.intgemm.alphas.bin", "vocab.zhen.spm", "vocab.zhen.spm", "lex.50.50.zhen.s2t.bin"),
        Direction("en", "zh", "translate-en-zh", "model.enzh.intgemm.alphas.bin", "srcvocab.enzh.spm", "trgvocab.enzh.spm", "lex.50.50.enzh.s2t.bin"),
    )

    /**
     * A daemon thread does not keep the process alive for queued inference or the idle close.
     */
    val worker = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "CyIME-offline-translate").apply { isDaemon = true }
    }
    /**
     * Ids start at 0, which leaves -1 free as the no-request value for newestId and cancelledId.
     */
    val nextId = AtomicInteger(0)
    /**
     * These are volatile because the caller thread writes them and the worker reads them.
     */
    @Volatile var newestId = -1
    @Volatile var cancelledId = -1
    var idleClose: ScheduledFuture<*>? = null
    var engineHandle = 0L
    var engineDirection: Direction? = null

    /**
     * Both codes are lowercased, so ZH to en matches the first entry.
     */
    internal fun direction(from: String, to: String): Direction? = directions.firstOrNull {
        it.from == from.lowercase(Locale.ROOT) && it.to == to.lowercase(Locale.ROOT)
    }

    fun status(context: Context, from: String, to: String): OfflineTranslateStatus {
        val pair = direction(from, to) ?: return OfflineTranslateStatus("unsupported")
        val model = ModelManager.getModel(pair.modelId) ?: return OfflineTranslateStatus("unsupported")
        // Adding 512 KiB before the integer division rounds to the nearest MiB, so 40.6 MiB of
        // files reports 41.
        val size = ((model.files.sumOf { it.sizeBytes } + 512 * 1024) / (1024 * 1024)).toInt()
        if (!OfflineTranslatorNative.load()) return OfflineTranslateStatus("unsupported")
        if (ModelManager.isModelDownloaded(context, model)) return OfflineTranslateStatus("ready", 0, size)
        val state = ModelManager.downloadStates.value[model.id]
        // Fractional progress is scaled to a percentage and clamped, so 0.423 reports 42.
        return if (state is ModelDownloadState.Downloading) {
            OfflineTranslateStatus(
                "downloading",
                (state.progress * 100f).toInt().coerceIn(0, 100),
                size,
            )
        } else {
            OfflineTranslateStatus("missing", 0, size)
        }
    }

    /** 必须在 worker 线程调用；切方向或空闲时释放引擎。 */
    fun closeEngine() {
        // The zero check makes repeated closes harmless, such as a failure close followed by the
        // scheduled idle close.
        if (engineHandle != 0L) OfflineTranslatorNative.nativeDestroy(engineHandle)
        engineHandle = 0
        engineDirection = null
    }

    /** 必须在 worker 线程调用；同方向复用，切方向重载。 */
    fun engineFor(context: Context, pair: Direction): Long {
        // Data class equality compares every field, so an equal direction reuses the loaded
        // engine.
        if (engineHandle != 0L && engineDirection == pair) return engineHandle
        closeEngine()
        // error throws IllegalStateException, which the runCatching in translate turns into an
        // error callback.
        val dir = ModelManager.getModel(pair.modelId)?.let { ModelManager.getModelStorageDir(context, it) }
            ?: error("模型目录不存在")
        val started = System.nanoTime()
        engineHandle = OfflineTranslatorNative.nativeCreate(
            File(dir, pair.model).absolutePath,
            File(dir, pair.sourceVocabulary).absolutePath,
            File(dir, pair.targetVocabulary).absolutePath,
            File(dir, pair.shortlist).absolutePath,
        )
        engineDirection = pair
        FileLogger.i("OfflineTranslation", "加载 ${pair.modelId}：${(System.nanoTime() - started) / 1_000_000} ms")
        return engineHandle
    }
}
