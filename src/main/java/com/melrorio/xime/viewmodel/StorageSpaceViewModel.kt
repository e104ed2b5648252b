/*
 * Backs the storage page: on creation it reads a memory snapshot and scans the app's data folders
 * on the IO dispatcher, then publishes both through StateFlows the UI observes. UI actions
 * (releasing the voice models, cleaning one category, dismissing the message) update those flows
 * and set a one-line message. The voice inference client is unbound in onCleared only if a voice
 * process was seen or a release was requested. While cleaningId is set, clean() starts no further
 * clean-up.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.service.AsrInferenceClient
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.model.ModelCategory
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.settings.MemoryStats
import com.melrorio.xime.settings.StorageStats
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.content.Context
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageSpaceViewModel(application: Application) : AndroidViewModel(application) {

    /** 只有看到语音进程后才需要管理绑定生命周期。 */
    private var voiceBound = false

    /**
     * Null until the first scan finishes, so the UI can tell loading apart from a finished scan.
     */
    private val _categories = MutableStateFlow<List<StorageStats.Category>?>(null)
    val categories = _categories.asStateFlow()

    private val _cleaningId = MutableStateFlow<String?>(null)
    val cleaningId = _cleaningId.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    /**
     * Null until the first read, and also when MemoryStats.read throws, because readSnapshot turns
     * failures into null.
     */
    private val _memory = MutableStateFlow<MemoryStats.Snapshot?>(null)
    val memory = _memory.asStateFlow()

    private val _releasingVoice = MutableStateFlow(false)
    val releasingVoice = _releasingVoice.asStateFlow()

    private val voiceClient = AsrInferenceClient(application)

    init {
        viewModelScope.launch {
            _memory.value = readMemory()
        }
        viewModelScope.launch {
            _categories.value = withContext(Dispatchers.IO) {
                loadCategories(getApplication())
            }
        }
    }

    /**
     * Returns the snapshot unchanged when there is no voice entry or the client reports no
     * positive size. Otherwise it puts the client's KB figure into every voice process; for
     * example, 150000 KB becomes 153600000 bytes.
     */
    private suspend fun readMemory(): MemoryStats.Snapshot? {
        val snapshot = withContext(Dispatchers.IO) {
            readSnapshot(getApplication())
        } ?: return null
        if (snapshot.voice == null) return snapshot
        // 只有语音进程存在时才绑定。
        voiceBound = true
        val reportedKb = voiceClient.memoryKb()
        return if (reportedKb != null && reportedKb > 0) {
            // 用推理进程自报的内存量替换语音进程的统计值。
            snapshot.copy(processes = snapshot.processes.map {
                if (it.isVoice) it.copy(pssBytes = reportedKb * 1024L) else it
            })
        } else {
            snapshot
        }
    }

    fun releaseVoice() {
        viewModelScope.launch {
            _releasingVoice.value = true
            val before = _memory.value?.voice?.pssBytes
            // Set before the call, so onCleared unbinds even if no voice process had been seen
            // yet.
            voiceBound = true
            val released = voiceClient.releaseIdleModelsNow()
            // 多读几次，等待 PSS 统计反映释放结果。
            var after = readMemory()
            // Re-reads memory up to six more times, 500 ms apart, which is about 3 s at most. It
            // stops early once voice PSS is more than 20 MB below the earlier value, or the voice
            // entry is gone. With before at 300 MB it stops under 280 MB. With no earlier reading
            // it always does all six reads unless the entry vanishes.
            if (released) {
                var attempt = 0
                while (attempt < 6) {
                    val pss = after?.voice?.pssBytes ?: break
                    if (before != null && pss < before - 20L * 1024 * 1024) break
                    delay(500)
                    after = readMemory()
                    attempt++
                }
            }
            // shr(20) turns bytes into whole MB, rounding down.
            FileLogger.i(
                "StorageSpace",
                "release voice: released=$released before=${before?.shr(20)} MB after=${after?.voice?.pssBytes?.shr(20)} MB",
            )

            _memory.value = after
            _releasingVoice.value = false
            // The freed amount treats a missing voice entry after release as 0 bytes. For example,
            // 300 MB before and 120 MB after gives "空出 180 MB".
            _message.value = when {
                !released -> "正在用语音或字幕，没有释放"
                before != null && before > (after?.voice?.pssBytes ?: 0L) ->
                    "语音模型已释放，空出 ${(before - (after?.voice?.pssBytes ?: 0L)) / (1024 * 1024)} MB"
                else -> "语音模型已释放"
            }
        }
    }

    /** Clears one clearable category, then scans again; one clean-up at a time. */
    fun clean(category: StorageStats.Category) {
        if (!category.clearable || _cleaningId.value != null) return
        viewModelScope.launch {
            _cleaningId.value = category.id
            val app: Application = getApplication()
            // runCatching keeps a failing clear from ending the coroutine, so the rescan still
            // runs and the error text becomes the message.
            val result = withContext(Dispatchers.IO) { runCatching { clear(app, category.id) } }
            FileLogger.i("StorageSpace", "clean ${category.id}: ${result.exceptionOrNull() ?: "ok"}")
            // The rescan runs whether clear succeeded or not, so the sizes also show partial
            // deletions.
            _categories.value = withContext(Dispatchers.IO) { loadCategories(app) }
            _cleaningId.value = null
            _message.value = result.fold({ "已清理${category.title}" }, { "清理失败：${it.message}" })
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    override fun onCleared() {
        if (voiceBound) voiceClient.unbind()
    }

}

/**
 * A missing path gives 0, because nothing it walks passes the isFile filter.
 */
private fun treeBytes(file: File): Long = file.walk().filter { it.isFile }.sumOf { it.length() }

private fun todayLogName(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log"

/** The data directories the storage page lists, largest first; null where a file can't be read. */
private fun loadCategories(context: Context): List<StorageStats.Category> {
    val files = context.filesDir
    // Adds the image folder to every database file whose name starts with "clipboard".
    val clipboardBytes = treeBytes(File(files, "clipboard_images")) +
        (context.databaseList().filter { it.startsWith("clipboard") }.sumOf { context.getDatabasePath(it).length() })
    val logs = File(files, "logs")
    // The dictionaries size subtracts rime/build from the rime tree, so the schema cache bytes are
    // not counted in both entries.
    return listOf(
        StorageStats.Category("clipboard", "剪贴板", "剪贴板历史和图片", clipboardBytes, true, false),
        StorageStats.Category("schema_cache", "输入方案缓存", "部署方案时生成，可重新生成", treeBytes(File(files, "rime/build")), true, false),
        StorageStats.Category("dictionaries", "词库与方案", "输入方案、用户词库和细胞词库", treeBytes(File(files, "rime")) - treeBytes(File(files, "rime/build")) + treeBytes(File(files, "cell-dictionaries")), false, true),
        StorageStats.Category("models", "模型", "下载的手写和语音模型", treeBytes(File(files, "models")) + treeBytes(File(files, "asr_models")), true, true),
        StorageStats.Category("market_packages", "方案市场安装包", "已安装方案的下载包", treeBytes(File(files, "market/schemes")), true, false),
        StorageStats.Category("logs", "日志", "运行日志，保留七天", treeBytes(logs), true, true),
        StorageStats.Category("cache", "缓存", "图片和临时文件", treeBytes(context.cacheDir), true, false),
    ).sortedByDescending { it.sizeBytes }
}

/**
 * An id without a branch here, such as "dictionaries", does nothing and returns normally.
 */
private fun clear(context: Context, id: String) {
    val files = context.filesDir
    when (id) {
        "clipboard" -> ClipboardManager.getInstance(context).clearUnpinned()
        "schema_cache" -> File(files, "rime/build").deleteRecursively()
        "models" -> ModelManager.allModels()
            .filter { it.category == ModelCategory.HANDWRITING || it.category == ModelCategory.ASR }
            .forEach { ModelManager.deleteModel(context, it) }
        "market_packages" -> File(files, "market/schemes").deleteRecursively()
        // Today's log stays: the logger is writing it.
        "logs" -> File(files, "logs").listFiles()?.filter { it.name != todayLogName() }?.forEach { it.delete() }
        "cache" -> context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}

/**
 * Any exception from MemoryStats.read becomes null, which readMemory passes on as no snapshot.
 */
private fun readSnapshot(context: Context): MemoryStats.Snapshot? = runCatching { MemoryStats.read(context) }.getOrNull()
