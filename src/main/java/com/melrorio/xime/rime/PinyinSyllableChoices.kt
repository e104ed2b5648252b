/*
 * Holds syllable-split choices together with the engine state they were built from. The matches
 * method lets a caller check that this state is unchanged before reusing the choices. When
 * letterGroup is set, labels and selectedIndex switch to letter mode.
 */
package com.melrorio.xime.rime

/** 当前输入的音节切分备选，以及生成它们时的引擎状态。 */
data class PinyinSyllableChoices(
    val inputSessionId: Long,
    val schemaId: String,
    val engineRevision: Long,
    val inputText: String,
    val protectedLength: Int,
    val protectedText: String,
    val options: List<PinyinSyllableOption>,
    /** 不为空时以其中的各个字母作为标签。 */
    val letterGroup: String? = null,
    val chosen: Int = 0,
) {
    /** 有字母组时为各个字母，否则为各音节的拼音。 */
    val labels: List<String>
        get() = letterGroup?.toList()?.map { it.toString() } ?: options.map { it.pinyin }

    /** 字母组中 [inputText] 的位置，否则为被选中音节的位置；没有时为 -1。 */
    val selectedIndex: Int
        get() = letterGroup?.indexOf(inputText) ?: options.indexOfFirst { it.selected }

    /**
     * Compares every state field except inputSessionId and chosen, so choices from another session
     * still match when the rest is equal.
     */
    internal fun matches(
        schema: String,
        revision: Long,
        input: String,
        confirmedLength: Int,
        confirmedText: String,
    ): Boolean = schemaId == schema &&
        engineRevision == revision &&
        inputText == input &&
        protectedLength == confirmedLength &&
        protectedText == confirmedText
}
