package com.melrorio.xime.ui.caption

/** 字幕识别的语言；[id] 是字幕服务认得的模型类别（zh / ja / en）。 */
enum class CaptionLanguage(val id: String, val label: String) {
    CHINESE("zh", "中文"),
    JAPANESE("ja", "日语"),
    ENGLISH("en", "英语");

    companion object {
        @JvmField
        val supported: List<CaptionLanguage> = entries.toList()
    }
}
