package com.melrorio.xime.ui.settings

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.handwriting.training.BuiltinTrainingPrompts
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.handwriting.training.TrainingPrompt
import com.melrorio.xime.handwriting.training.TrainingPromptType
import com.melrorio.xime.handwriting.training.TrainingSample
import com.melrorio.xime.handwriting.training.TrainingSampleStore
import com.melrorio.xime.handwriting.training.TrainingStroke
import com.melrorio.xime.platform.AndroidPlatform
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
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
import org.json.JSONObject

/**
 * Handwriting training and sample contribution: the prompt deck of the chosen bank, the samples
 * written on the board (kept as JSONL in filesDir/handwriting_training), their export and upload.
 * [contribute] opens the contribute deck and tags each sample with the writer id.
 */
class HandwritingTrainingViewModel(application: Application, private val contribute: Boolean) : AndroidViewModel(application) {
    internal val application: Application = application
    internal val store = TrainingSampleStore(application, "handwriting_training")
    internal var choice: ContributePromptDeck.Choice = ContributePromptDeck.Choice.Random

    internal val _state = MutableStateFlow(
        TrainingUiState(
            bank = if (contribute) TrainingBank.Contribute else TrainingBank.Text,
            prompts = emptyList(), index = 0, counts = emptyMap(), loading = true, custom = null,
            check = null, checking = false, personalModel = null,
            uploaded = HandwritingContribution.uploadedCount(application), uploading = false, choice = choice,
        )
    )
    internal val state: StateFlow<TrainingUiState> = _state.asStateFlow()
    internal val _events = MutableSharedFlow<TrainingEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<TrainingEvent> = _events.asSharedFlow()

    init {
        selectBank(_state.value.bank)
    }

    private fun contributePrefs() = application.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)

    /** Opens [bank] at its saved position. */
    fun selectBank(bank: TrainingBank) {
        _state.update { it.copy(bank = bank, loading = true) }
        viewModelScope.launch { load(bank) }
    }

    suspend fun refreshPrompts() = load(_state.value.bank)

    private suspend fun load(bank: TrainingBank) {
        val (prompts, saved) = withContext(Dispatchers.IO) {
            when (bank) {
                TrainingBank.Text -> {
                    val text = store.prefs.getString("text_bank", null).orEmpty()
                    // Without a text of the user's, the built-in letters, kana and symbols.
                    val prompts = if (text.isBlank()) {
                        listOf(TrainingPromptType.Latin, TrainingPromptType.Kana, TrainingPromptType.Symbol)
                            .flatMap { BuiltinTrainingPrompts.prompts(it) }
                    } else ContributePromptDeck.paragraph(text)
                    prompts to store.prefs.getInt("pos_${bank.name}", 0)
                }
                TrainingBank.Contribute -> when (choice) {
                    ContributePromptDeck.Choice.Random ->
                        HandwritingContribution.prompts(application) to store.prefs.getInt("pos_${bank.name}", 0)
                    ContributePromptDeck.Choice.Paragraph ->
                        ContributePromptDeck.paragraph(contributePrefs().getString("paragraph_text", null).orEmpty()) to
                            contributePrefs().getInt("pos_${choice.name}", 0)
                    ContributePromptDeck.Choice.Own ->
                        ContributePromptDeck.ownHandwriting(contributePrefs().getString("own_text", null).orEmpty()).prompts to
                            contributePrefs().getInt("pos_${choice.name}", 0)
                }
            }
        }
        val counts = withContext(Dispatchers.IO) { counts() }
        _state.update {
            it.copy(
                bank = bank, prompts = prompts, index = saved.coerceIn(0, maxOf(prompts.size - 1, 0)),
                counts = counts, loading = false, choice = choice, result = null,
            )
        }
    }

    /** Samples on disk per prompt type. */
    private fun counts(): Map<String, Int> {
        if (!store.samplesFile.isFile) return emptyMap()
        val counts = LinkedHashMap<String, Int>()
        store.samplesFile.forEachLine { line ->
            val type = runCatching { JSONObject(line).optString("type") }.getOrNull() ?: return@forEachLine
            counts[type] = (counts[type] ?: 0) + 1
        }
        return counts
    }

    private fun savePosition(bank: TrainingBank, position: Int) {
        if (bank == TrainingBank.Contribute && choice != ContributePromptDeck.Choice.Random) {
            HandwritingContribution.setPosition(application, choice, position)
        } else {
            store.setPosition(bank, position)
        }
    }

    /** Moves to the next prompt (the custom prompt, when one is shown, gives way to the deck). */
    fun advance() {
        val current = _state.value
        if (current.custom != null) {
            _state.update { it.copy(custom = null, customResult = null) }
            return
        }
        if (current.prompts.isEmpty()) return
        val next = (current.index + 1) % current.prompts.size
        savePosition(current.bank, next)
        _state.update { it.copy(index = next, result = null) }
    }

    suspend fun skipPrompt(prompt: TrainingPrompt) {
        if (_state.value.current == prompt) advance()
    }

    /** Starts the current bank again from its first prompt. */
    suspend fun clearProgress() {
        savePosition(_state.value.bank, 0)
        load(_state.value.bank)
    }

    /**
     * Keeps the attempt at [prompt] written on a [width] x [height] board as a sample, then moves on.
     */
    suspend fun checkAttempt(prompt: TrainingPrompt, width: Float, height: Float, scrimFraction: Float, strokes: List<TrainingStroke>) {
        try {
            val sample = TrainingSample(
                prompt, width, height, application.resources.displayMetrics.density, strokes,
                System.currentTimeMillis(), recognized = null,
            )
            val counts = withContext(Dispatchers.IO) {
                store.append(sample, AndroidPlatform.deviceLabel, if (contribute) HandwritingContribution.writerId(application) else null)
                counts()
            }
            _state.update { it.copy(counts = counts, checking = false, result = prompt.label) }
            if (_state.value.current == prompt) advance()
        } catch (e: Exception) {
            _state.update { it.copy(checking = false) }
            _events.tryEmit(TrainingEvent.Message("保存样本失败：${e.message}"))
        }
    }

    /** Copies the samples to an export file: shared through the system sheet, or saved to Download/. */
    fun export(share: Boolean) {
        viewModelScope.launch {
            val event = withContext(Dispatchers.IO) {
                runCatching {
                    if (!store.samplesFile.isFile || store.samplesFile.length() == 0L) return@runCatching TrainingEvent.Message("还没有写过样本")
                    val dir = File(application.cacheDir, "handwriting-export").apply { mkdirs() }
                    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
                    val file = File(dir, "handwriting-samples-$stamp.jsonl")
                    store.samplesFile.copyTo(file, overwrite = true)
                    if (share) {
                        TrainingEvent.Share(FileProvider.getUriForFile(application, application.packageName + ".fileprovider", file))
                    } else {
                        TrainingEvent.Message(store.saveToDownloads(file)?.let { "已保存到 $it" } ?: "保存失败")
                    }
                }.getOrElse { TrainingEvent.Message("导出失败：${it.message}") }
            }
            _events.emit(event)
        }
    }

    /** Uploads the written samples (with consent given); the count shown grows by those accepted. */
    suspend fun uploadContributions() {
        val message = withContext(Dispatchers.IO) {
            runCatching {
                val prefs = contributePrefs()
                val lines = (if (store.samplesFile.isFile) store.samplesFile.readLines().filter(String::isNotBlank) else emptyList())
                    .drop(prefs.getInt("uploaded_lines", 0))
                if (lines.isEmpty()) return@runCatching "还没有写过样本"
                HandwritingContribution.post(application, lines)
                prefs.edit().putInt("uploaded_lines", prefs.getInt("uploaded_lines", 0) + lines.size).apply()
                "已上传 ${lines.size} 条样本，谢谢"
            }.getOrElse { it.message ?: "上传失败" }
        }
        _state.update { it.copy(uploading = false, uploaded = HandwritingContribution.uploadedCount(application)) }
        _events.emit(TrainingEvent.Message(message))
    }

    private suspend fun readText(uri: Uri): String = withContext(Dispatchers.IO) {
        application.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }
            ?: throw IllegalArgumentException("无法打开文件")
    }

    /** Makes a text file the practice bank. */
    suspend fun readTextFile(uri: Uri) {
        val text = runCatching { readText(uri) }.getOrElse {
            _events.emit(TrainingEvent.Message(it.message ?: "读取失败"))
            return
        }.trim()
        if (ContributePromptDeck.paragraph(text).isEmpty()) {
            _events.emit(TrainingEvent.Message("文件里没有能写的字"))
            return
        }
        store.prefs.edit().putString("text_bank", text).apply()
        store.setPosition(TrainingBank.Text, 0)
        selectBank(TrainingBank.Text)
    }

    /** Adds the samples of exported files to those on this phone. */
    suspend fun importFiles(uris: List<Uri>) {
        val added = runCatching {
            uris.fold(0) { total, uri -> total + store.importSamples(readText(uri).lineSequence()).values.sum() }
        }
        _events.emit(TrainingEvent.Message(added.fold({ "已导入 $it 条样本" }, { "导入失败：${it.message}" })))
        val counts = withContext(Dispatchers.IO) { counts() }
        _state.update { it.copy(counts = counts) }
    }

    /** Takes the words of text files as the writer's own contribute prompts. */
    suspend fun contributeFiles(uris: List<Uri>) {
        val text = runCatching { uris.map { readText(it) }.joinToString("\n") }.getOrElse {
            _events.emit(TrainingEvent.Message(it.message ?: "读取失败"))
            return
        }
        val own = ContributePromptDeck.ownHandwriting(text)
        if (own.prompts.isEmpty()) {
            _events.emit(TrainingEvent.Message("文件里没有能写的字词"))
            return
        }
        contributePrefs().edit().putString("own_text", text).apply()
        choice = ContributePromptDeck.Choice.Own
        HandwritingContribution.setPosition(application, choice, 0)
        selectBank(TrainingBank.Contribute)
    }
}
