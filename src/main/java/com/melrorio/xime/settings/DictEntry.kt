package com.melrorio.xime.settings

/** 词库中的一条词条：词、编码与权重（可为 null）。 */
internal data class DictEntry(val word: String, val code: String, val weight: Int?)
