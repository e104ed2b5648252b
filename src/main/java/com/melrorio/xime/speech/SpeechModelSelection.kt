package com.melrorio.xime.speech

/**
 * Speech model choices as stored: a primary model id, or a combined id that adds a SenseVoice
 * second pass (correction) after the primary model.
 */
object SpeechModelSelection {
    const val SECOND_PASS = "sensevoice-multilingual-int8"
    const val DEFAULT_WHOLE_FINALIZER = SECOND_PASS

    /** Combined id to its primary model id. */
    private val corrected = mapOf(
        "zipformer-sensevoice" to "zipformer-zh-int8",
        "paraformer-sensevoice" to "paraformer-zh-en-int8",
    )

    val primaryIds: List<String> = listOf(
        "paraformer-zh-en-int8",
        "zipformer-zh-int8",
        "sensevoice-multilingual-int8",
        "zipformer-ja-reazonspeech-int8",
        "zipformer-ja-reazonspeech-fp32",
    )

    private val names = mapOf(
        "paraformer-zh-en-int8" to "Paraformer · 中英",
        "zipformer-zh-int8" to "Zipformer · 中文",
        "sensevoice-multilingual-int8" to "SenseVoice · 多语种",
        "zipformer-ja-reazonspeech-int8" to "Zipformer · 日语",
        "zipformer-ja-reazonspeech-fp32" to "Zipformer · 日语（高精度）",
        "zipformer-sensevoice" to "Zipformer + SenseVoice 纠错",
        "paraformer-sensevoice" to "Paraformer + SenseVoice 纠错",
    )

    fun hasCorrection(id: String?): Boolean = id in corrected

    fun primaryOf(id: String): String = corrected[id] ?: id

    /** The stored id for [primaryId] with correction on or off; models without a combined form stay as they are. */
    fun withCorrection(primaryId: String, correction: Boolean): String {
        val primary = primaryOf(primaryId)
        if (!correction) return primary
        return corrected.entries.firstOrNull { it.value == primary }?.key ?: primary
    }

    fun displayName(id: String): String? = names[id]
}
