/*
 * Builds the fixed list of downloadable speech models for the model manager. Each entry gets
 * exactly one "v1.0" version whose archive URL is the shared release prefix plus the archive name,
 * and whose file list holds names only.
 */
package com.melrorio.xime.speech

import com.melrorio.xime.model.ModelCategory
import com.melrorio.xime.model.ModelFile
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelVersion

/** The local speech recognition models (sherpa-onnx releases) offered for download. */
object SpeechModelCatalog {
    /**
     * Archive names are appended directly to this prefix, so it must keep its trailing slash.
     */
    private const val RELEASES = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/"

    /**
     * Only the file name is filled in. The other ModelFile arguments are empty strings and 0.
     */
    private fun files(vararg names: String) = names.map { ModelFile(it, "", "", 0) }

    /**
     * The same size string is given both to the single version and to the ModelInfo itself.
     */
    private fun model(id: String, name: String, description: String, archive: String, size: String, vararg files: String) =
        ModelInfo(id, name, description, ModelCategory.ASR, listOf(
            ModelVersion("v1.0", files = files(*files), archiveUrl = RELEASES + archive, size = size),
        ), size)

    /**
     * Both Japanese Zipformer entries download the same archive. They differ only in the encoder,
     * decoder and joiner files they list.
     */
    @JvmField
    val models: List<ModelInfo> = listOf(
        model(
            "paraformer-zh-en-int8", "Paraformer · 中英", "中文和英文语音识别，中英混说也行。",
            "sherpa-onnx-streaming-paraformer-bilingual-zh-en.tar.bz2", "226 MB",
            "encoder.int8.onnx", "decoder.int8.onnx", "tokens.txt",
        ),
        model(
            "sensevoice-multilingual-int8", "SenseVoice · 多语种", "中、英、日、韩、粤语识别，也用作整句纠错。",
            "sherpa-onnx-sense-voice-zh-en-ja-ko-yue-2024-07-17.tar.bz2", "228 MB",
            "model.int8.onnx", "tokens.txt",
        ),
        model(
            "zipformer-ja-reazonspeech-int8", "Zipformer · 日语", "日语语音识别。",
            "sherpa-onnx-zipformer-ja-reazonspeech-2024-08-01.tar.bz2", "153 MB",
            "encoder-epoch-99-avg-1.int8.onnx", "decoder-epoch-99-avg-1.int8.onnx", "joiner-epoch-99-avg-1.int8.onnx", "tokens.txt",
        ),
        model(
            "zipformer-ja-reazonspeech-fp32", "Zipformer · 日语（高精度）", "日语语音识别，未量化的完整模型。",
            "sherpa-onnx-zipformer-ja-reazonspeech-2024-08-01.tar.bz2", "680 MB",
            "encoder-epoch-99-avg-1.onnx", "decoder-epoch-99-avg-1.onnx", "joiner-epoch-99-avg-1.onnx", "tokens.txt",
        ),
    )

    /**
     * This is a prefix test, so both the int8 and the fp32 Japanese ids match.
     */
    fun isJapaneseZipformer(id: String): Boolean = id.startsWith("zipformer-ja-reazonspeech")
}
