/*
 * Backs the log viewer screen. It lists the files in the app's logs folder, reads the chosen one,
 * and deletes, clears, shares or copies files to Downloads. File work runs on the IO dispatcher
 * inside viewModelScope. Results land in one LogViewerUiState flow, while one-off outcomes such as
 * errors and saved paths go out on a separate event flow. Listing and reading first flush
 * FileLogger, so lines still buffered appear. Deleting or clearing empties the opened file's
 * content when that file was removed, then lists the folder again.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One-off messages of the log viewer: a file saved to Downloads, or an error to show. */
abstract class LogViewerEvent

/** The log viewer: the files under filesDir/logs, newest first, and the opened file's text. */
data class LogViewerUiState(
    val logFiles: List<File> = emptyList(),
    val selectedLogFile: File? = null,
    val logContent: String = "",
    val logLines: List<String> = emptyList(),
    /** The opened file is longer than [LogViewerViewModel.MAX_SHOWN_BYTES]: only its end is shown. */
    val truncated: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)

class LogViewerViewModel(application: Application) : AndroidViewModel(application) {
    val _uiState = MutableStateFlow(LogViewerUiState())
    val uiState: StateFlow<LogViewerUiState> = _uiState.asStateFlow()

    /**
     * Holds up to four undelivered events for slow collectors; tryEmit drops an event when that
     * buffer is full, and an event sent with no collector is lost, since nothing is replayed.
     */
    private val _events = MutableSharedFlow<LogViewerEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<LogViewerEvent> = _events.asSharedFlow()

    /**
     * Recomputed on every use from filesDir; the folder may not exist yet, and listFiles then
     * returns null.
     */
    private val logDir: File get() = File(getApplication<Application>().filesDir, "logs")

    init {
        loadLogFiles()
    }

    fun loadLogFiles() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val files = withContext(Dispatchers.IO) {
                // Buffered lines reach today's file first, so the list shows them.
                FileLogger.flushNow()
                // A missing or unreadable folder gives null and so an empty list; subfolders are
                // left out, and the most recently modified file comes first.
                logDir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }.orEmpty()
            }
            _uiState.update { it.copy(logFiles = files, isLoading = false) }
        }
    }

    fun selectLogFile(file: File) {
        viewModelScope.launch {
            _uiState.update { it.copy(selectedLogFile = file, isLoading = true, errorMessage = null) }
            val read = withContext(Dispatchers.IO) {
                FileLogger.flushNow()
                runCatching { readTail(file) }
            }
            read.onSuccess { (text, truncated) ->
                _uiState.update {
                    // A read that finishes after the user picked another file is discarded, so a
                    // slow large file can't overwrite the newer selection.
                    if (it.selectedLogFile != file) it
                    else it.copy(logContent = text, logLines = text.lines(), truncated = truncated, isLoading = false)
                }
            }.onFailure { e ->
                _uiState.update {
                    // Same guard for failures: an error from an abandoned read is not shown.
                    if (it.selectedLogFile != file) it
                    else it.copy(isLoading = false, errorMessage = "读取失败：${e.message}")
                }
            }
        }
    }

    fun deleteLogFile(file: File?) {
        if (file == null) return
        viewModelScope.launch {
            val deleted = withContext(Dispatchers.IO) { file.delete() }
            if (!deleted) _events.tryEmit(`LogViewerEvent$ShowError`("删除失败：${file.name}"))
            // The opened text is cleared when its file was the target, even if the delete reported
            // failure; the list is then rebuilt from disk either way.
            if (_uiState.value.selectedLogFile == file) {
                _uiState.update { it.copy(selectedLogFile = null, logContent = "", logLines = emptyList(), truncated = false) }
            }
            loadLogFiles()
        }
    }

    fun clearAllLogs() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { FileLogger.clearAllLogs() }
            // Runs after FileLogger has removed the files, so the cleared selection and the fresh
            // listing match the emptied folder.
            _uiState.update { it.copy(selectedLogFile = null, logContent = "", logLines = emptyList(), truncated = false) }
            loadLogFiles()
        }
    }

    /** Hands the file to another app through the app's file provider. */
    fun shareLogFile(file: File?) {
        // Runs on the caller's thread; getUriForFile throws when the file lies outside the
        // provider's configured paths, and that failure becomes an error event.
        if (file == null) return
        val app = getApplication<Application>()
        runCatching {
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, file.name)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Starting an activity from the application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            app.startActivity(Intent.createChooser(send, "分享日志").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { e -> _events.tryEmit(`LogViewerEvent$ShowError`("分享失败：${e.message}")) }
    }

    /** Copies the file to the public Downloads folder. */
    fun saveToDownloads(file: File?) {
        if (file == null) return
        val app = getApplication<Application>()
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    // Example: today.log becomes xime-today.log, and app.txt becomes
                    // xime-app.txt.log.
                    val name = "xime-" + file.name + if (file.name.endsWith(".log")) "" else ".log"
                    // From Android 10 the file goes through MediaStore into Downloads, and the
                    // returned text is a display path such as Download/xime-today.log rather than
                    // a file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val values = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                            put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                        }
                        val uri = app.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                            ?: error("无法在下载目录建立文件")
                        (app.contentResolver.openOutputStream(uri) ?: error("无法写入下载目录")).use { out ->
                            file.inputStream().use { it.copyTo(out) }
                        }
                        Environment.DIRECTORY_DOWNLOADS + "/" + name
                    } else {
                        // Before Android 10 the public folder is written directly, and an existing
                        // file of the same name is overwritten.
                        val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)
                        file.copyTo(target, overwrite = true)
                        target.path
                    }
                }
            }
            // Any exception, including the error() calls above, reaches the user as one error
            // event.
            saved.onSuccess { _events.tryEmit(`LogViewerEvent$SavedToDownloads`(it)) }
                .onFailure { e -> _events.tryEmit(`LogViewerEvent$ShowError`("保存失败：${e.message}")) }
        }
    }

    /** The file's text, or only its last [MAX_SHOWN_BYTES] when it is longer (then true). */
    private fun readTail(file: File): Pair<String, Boolean> {
        val length = file.length()
        // Files up to 524288 bytes are read whole; an empty file gives an empty string, which
        // lines() turns into one empty line.
        if (length <= MAX_SHOWN_BYTES) return file.readText() to false
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(length - MAX_SHOWN_BYTES)
            val bytes = ByteArray(MAX_SHOWN_BYTES.toInt())
            raf.readFully(bytes)
            // Drops the partial first line the cut started in.
            val text = String(bytes, Charsets.UTF_8)
            // If the tail holds no newline, substringAfter returns the whole decoded text; a
            // multi-byte character split by the cut decodes as replacement characters, usually
            // inside the dropped line.
            return text.substringAfter('\n') to true
        }
    }

    companion object {
        /**
         * 512 KiB, also the size of the buffer readTail allocates, so it must fit in an Int.
         */
        const val MAX_SHOWN_BYTES = 512L * 1024
    }
}
