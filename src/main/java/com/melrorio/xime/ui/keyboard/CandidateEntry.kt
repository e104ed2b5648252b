/*
 * Holds one candidate; the secondary constructor gives an entry an empty comment.
 */
package com.melrorio.xime.ui.keyboard

/** 候选栏单个候选项。text 是候选文字；comment 是附带的注释，可为空串；
 * globalIndex 是候选在全局候选列表中的索引，未给出时为 -1。 */
data class CandidateEntry(val text: String, val comment: String, val globalIndex: Int) {
    constructor(text: String, globalIndex: Int = -1) : this(text, "", globalIndex)
}
