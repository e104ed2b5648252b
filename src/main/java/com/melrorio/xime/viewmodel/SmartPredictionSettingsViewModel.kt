/*
 * Backs the smart prediction settings screen by exposing one UiState flow that every action
 * updates through copy(). The init block loads learning counts on the IO dispatcher. Load, save,
 * import and export then change that state. Save, import and export run through learningOperation,
 * which sets isSaving, runs its block on IO, refreshes the counts and turns the result or the
 * exception message into toastMessage.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.association.LearnedSequence
import com.melrorio.xime.association.NotLearningFileException
import com.melrorio.xime.association.PersonalLearningData
import com.melrorio.xime.settings.SettingsPreferences
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONException

class SmartPredictionSettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context, not an Activity, so holding it in the ViewModel does not keep a
     * screen alive.
     */
    val context: Context = application.applicationContext
    /** 当前的模型操作。 */
    var modelOperation: kotlinx.coroutines.Job? = null
    /** 操作结束时的留言，由导入/导出的操作写入。 */
    @Volatile private var operationNote: String? = null

    /**
     * Counts start at zero and are filled in by the init block once the learning data has been
     * read.
     */
    val _uiState = MutableStateFlow(
        SmartPredictionUiState(
            isEnabled = SettingsPreferences.isSmartPredictionEnabled(context),
            isInitialized = AssociationManager.isInitialized(),
            cacheSize = 0,
            observations = 0L,
            profileSize = 0,
            learningStatus = "",
            isSaving = false,
            isLoading = false,
            toastMessage = null
        )
    )
    val uiState: StateFlow<SmartPredictionUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            try { updateLearningCounts() }
            catch (e: Exception) {
                // Cancellation is rethrown so that clearing the ViewModel stops the coroutine
                // instead of showing a read error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // 读不出来说清楚：别把计数清零装作文件是空的。
                _uiState.update { it.copy(learningStatus = "读取失败：${e.message}") }
            }
        }
    }

    private suspend fun updateLearningCounts() {
        // 别阻塞主线程：学习数据放到 IO 线程上读。
        val data = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            AssociationManager.learningData(context) }
        val n = data.bigrams.size + data.trigrams.size
        // Counts are summed as Long, so a total above Int.MAX_VALUE does not wrap.
        val total = (data.bigrams + data.trigrams).sumOf { it.count.toLong() }
        _uiState.update { it.copy(cacheSize = n, observations = total,
                                  profileSize = data.profile.size) }
    }

    fun loadModel() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // 初始化放到 IO 线程上跑，别阻塞主线程。
            val initialized = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                AssociationManager.initialize(context) }
            _uiState.update { it.copy(isInitialized = initialized, isLoading = false) }
            // On failure isLoading has already been cleared, so the toast is the only extra
            // signal.
            if (!initialized) {
                _uiState.update { it.copy(toastMessage = "联想加载失败") }
            }
        }
    }

    fun saveUserData() {
        learningOperation("保存学习数据") {
            AssociationManager.saveUserData()
        }
    }

    suspend fun refreshCacheSize() {}

    /// 学习数据的导入：先按学习文件读，读不成再当文字文件学。
    fun importLearningData(uri: Uri, merge: Boolean) {
        learningOperation("导入学习数据") {
            val stream = context.contentResolver.openInputStream(uri)
                ?: error("无法读取所选文件")
            // 守门：文件不得超过 32 MB。
            val bytes = stream.use { input ->
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(8192)
                while (true) {
                    val read = input.read(chunk)
                    if (read < 0) break
                    // The size is checked before each write, so the buffer never grows past 32 MB.
                    // A file one byte over that limit fails on its last chunk.
                    if (buffer.size() + read > 32 * 1024 * 1024) {
                        throw IllegalArgumentException("学习文件超过 32 MB")
                    }
                    buffer.write(chunk, 0, read)
                }
                buffer.toByteArray()
            }
            require(bytes.size <= 32 * 1024 * 1024) { "学习文件超过 32 MB" }

            // Only JSON and not-a-learning-file errors fall through to plain-text learning. Any
            // other exception aborts the import and is reported by learningOperation.
            val checked = try {
                PersonalLearningData.decodeChecked(String(bytes, Charsets.UTF_8), false)
            } catch (e: JSONException) {
                null
            } catch (e: NotLearningFileException) {
                null
            }
            if (checked != null) {
                AssociationManager.importLearningData(context, checked, merge)
                return@learningOperation
            }

            // 严格解码：字节不合该编码就不算。
            fun decode(charset: Charset): String? = try {
                charset.newDecoder().decode(ByteBuffer.wrap(bytes)).toString()
            } catch (e: CharacterCodingException) {
                null
            }

            // 控制字符过多（超过百分之一）就不当文字文件。
            val text = (decode(Charsets.UTF_8) ?: decode(Charset.forName("GB18030")))
                ?.removePrefix("\uFEFF")
                ?.takeIf { candidate ->
                    candidate.isNotEmpty() && '\u0000' !in candidate &&
                        candidate.count {
                            // Newline, CR and tab are not counted. A 500-character text may hold 5
                            // other control characters, since 5*100 <= 500, but a sixth gives 600
                            // > 500 and the file is rejected.
                            Character.isISOControl(it) && it != '\n' && it != '\r' && it != '\t'
                        } * 100 <= candidate.length
                }
                ?: throw IllegalArgumentException(
                    "这不是学习文件，也不是文字文件。词库请在「词库」页的「导入词库」导入")

            val bigramCounts = HashMap<List<String>, Int>()
            val trigramCounts = HashMap<List<String>, Int>()
            for (rawLine in text.lineSequence()) {
                val line = rawLine.trim()
                // 跳过空行、纯数字行（字幕序号）和字幕时间轴。
                if (line.isEmpty() || line.all { it.isDigit() } ||
                    PersonalLearningData.SRT_TIME.containsMatchIn(line)) continue
                // Matches of LINK become spaces and whitespace runs collapse to one space. Only
                // letters, digits, the listed punctuation and space survive, so a space can appear
                // inside a pair.
                val cleaned = Regex("\\s+").replace(PersonalLearningData.LINK.replace(line, " "), " ")
                    .filter { it.isLetterOrDigit() || it in "，。！？、；：\"' " }
                    .trim()
                val chars = cleaned.map { it.toString() }
                // Windows are taken per line, so no pair or triple spans two lines. The line 你好吗
                // adds [你,好] and [好,吗] to the bigrams and [你,好,吗] to the trigrams.
                for (pair in chars.windowed(2, 1)) bigramCounts.merge(pair, 1) { a, b -> a + b }
                for (triple in chars.windowed(3, 1)) trigramCounts.merge(triple, 1) { a, b -> a + b }
            }

            fun rows(counts: Map<List<String>, Int>): List<LearnedSequence> =
                counts.map { (words, count) -> LearnedSequence(words, count) }

            val data = PersonalLearningData(
                rows(bigramCounts), rows(trigramCounts), emptyList(), "", emptyList())
            require(data.bigrams.size + data.trigrams.size > 0) { "文件里没有能学的文字" }
            // 文字文件只新增，不替换。
            AssociationManager.importLearningData(context, data, true)
            operationNote = "已从文字学到 ${data.bigrams.size + data.trigrams.size} 组搭配" +
                if (merge) "" else "（文字文件只新增，没有替换）"
        }
    }

    fun exportLearningData(uri: Uri) {
        learningOperation("导出学习数据") {
            // The bounded copy is taken before saveUserData runs, and the file is written last.
            // Whatever data those calls produce before the write is what gets exported.
            val data = AssociationManager.learningData(context).boundedForStorage()
            AssociationManager.saveUserData()
            val out = context.contentResolver.openOutputStream(uri)
                ?: error("无法写入所选位置")
            out.bufferedWriter().use { it.write(data.encodeForEditing()) }
        }
    }

    /** 导入/导出会读写学习文件：在 IO 线程上跑，同一时间只跑一个。 */
    private fun learningOperation(note: String, block: suspend () -> Unit) {
        // A request made while isSaving is true is dropped without any message.
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            // Clearing the note keeps a message from an earlier operation out of this one's toast.
            operationNote = null
            _uiState.update { it.copy(isSaving = true, toastMessage = null) }
            try {
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    block()
                }
                // Counts refresh after the block, so they include imported data. If this refresh
                // throws, the operation is reported as failed even though the block completed.
                updateLearningCounts()
                // A note set by the block, such as the text-import summary, replaces the default
                // "完成" message.
                _uiState.update { it.copy(toastMessage = operationNote ?: "$note 完成") }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                _uiState.update { it.copy(toastMessage = "$note 失败：${e.message}") }
            } finally {
                // The finally clause clears isSaving on success, on failure and on cancellation
                // alike.
                _uiState.update { it.copy(isSaving = false) }
            }
        }
    }
}
