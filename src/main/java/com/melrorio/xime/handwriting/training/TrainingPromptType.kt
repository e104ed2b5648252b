package com.melrorio.xime.handwriting.training

/** Kinds of handwriting prompts; [key] is what sample files store. */
enum class TrainingPromptType(val key: String) {
    Kana("kana"),
    Latin("latin"),
    Symbol("symbol"),
    Formula("formula"),
    Chinese("chinese"),
    Text("text"),
    Custom("custom"),
    LABEL("label"),
}
