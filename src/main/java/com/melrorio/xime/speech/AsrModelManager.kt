package com.melrorio.xime.speech

import android.content.Context
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.settings.InputLanguage
import java.io.File

/**
 * Which speech model each language uses (shared preferences "asr_model") and where the chosen
 * models lie on disk.
 */
class AsrModelManager(context: Context) {
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("asr_model", Context.MODE_PRIVATE)

    /** The recogniser files of one speech model, as the engine loads them. */
    data class AsrModelInfo(
        val id: String,
        val name: String,
        val description: String,
        val language: String,
        val size: String,
        val url: String,
        val modelType: String,
        val files: List<String>,
        val encoderFile: String,
        val decoderFile: String,
        val joinerFile: String,
    )

    /**
     * A resolved choice: the first-pass model and its directory, the optional second pass, the
     * recognition language, and whether every file is on disk.
     */
    data class Selection(
        val mode: String,
        val first: AsrModelInfo?,
        val firstDir: File?,
        val second: AsrModelInfo?,
        val secondDir: File?,
        val punctuation: File?,
        val language: String,
        val ready: Boolean,
    ) {
        /** Sessions built from the same selection share one resident engine. */
        val key: String get() = "$mode|${firstDir?.path}|${secondDir?.path}|${punctuation?.path}|$language"

        val recognitionLanguage: String get() = language.substringBefore('-')
    }

    fun getSelectedModelId(language: InputLanguage): String =
        prefs.getString("selected_model_" + language.id, null)
            ?: prefs.getString("selected_model", null)
            ?: if (language == InputLanguage.JAPANESE) "zipformer-ja-reazonspeech-int8" else "paraformer-zh-en-int8"

    fun setModel(id: String, language: InputLanguage) {
        prefs.edit().putString("selected_model_" + language.id, id).apply()
    }

    private fun part(id: String): Pair<AsrModelInfo, File?>? {
        val info = ModelManager.getModel(id) ?: return null
        val dir = ModelManager.getModelStorageDir(context, info)?.takeIf { ModelManager.isModelDownloaded(context, info) }
        return AsrSupport.toAsrModelInfo(info) to dir
    }

    /** Resolves [id] (a primary or combined id) for [language], or for the model's own language when null. */
    fun selection(id: String, language: InputLanguage?): Selection {
        val first = part(SpeechModelSelection.primaryOf(id))
        val second = if (SpeechModelSelection.hasCorrection(id)) part(SpeechModelSelection.SECOND_PASS) else null
        val lang = when {
            language != null -> language.id
            first != null -> first.first.language
            else -> "zh"
        }
        val ready = first?.second != null && (!SpeechModelSelection.hasCorrection(id) || second?.second != null)
        return Selection(id, first?.first, first?.second, second?.first, second?.second, null, lang, ready)
    }

    /** Downloads every part of [id], reporting progress; parts already on disk are skipped. */
    suspend fun download(id: String, onState: (ModelDownloadState) -> Unit) {
        val parts = listOfNotNull(
            SpeechModelSelection.primaryOf(id),
            SpeechModelSelection.SECOND_PASS.takeIf { SpeechModelSelection.hasCorrection(id) },
        )
        for (partId in parts) {
            val info = ModelManager.getModel(partId) ?: continue
            if (ModelManager.isModelDownloaded(context, info)) continue
            ModelManager.downloadModel(context, partId) { done, total ->
                onState(ModelDownloadState.Downloading(done, total, if (total > 0) done.toFloat() / total else 0f))
            }
        }
        onState(ModelDownloadState.Complete())
    }
}
