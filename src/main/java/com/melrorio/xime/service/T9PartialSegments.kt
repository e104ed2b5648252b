package com.melrorio.xime.service

/** Takes the last [count] segments off [segments] (all of them when there are fewer) and returns them. */
internal fun rollbackPartialSegments(count: Int, segments: ArrayList<String>): List<String> {
    val removed = segments.takeLast(count.coerceIn(0, segments.size))
    repeat(removed.size) { segments.removeAt(segments.lastIndex) }
    return removed
}

/** A pick on the nine-key pad that left code to convert: the code it took is kept as a segment. Main thread. */
internal fun XimeInputMethodService.addT9PartialSegment(code: String) {
    t9PartialSegments.add(code)
    uiState.value = uiState.value.copy(t9RightCandidateSelectedCount = uiState.value.t9RightCandidateSelectedCount + 1)
}

/**
 * Rolls the last [count] segments back. If nothing is rolled back, the state is left untouched;
 * otherwise the selected count drops by the number of segments removed and the selected pinyin is
 * cleared. Main thread.
 */
internal fun XimeInputMethodService.rollbackT9PartialSegments(count: Int) {
    val segments = rollbackPartialSegments(count, t9PartialSegments)
    if (segments.isNotEmpty()) {
        val selectedCount = uiState.value.t9RightCandidateSelectedCount - segments.size
        uiState.value = uiState.value.copy(
            t9RightCandidateSelectedCount = if (selectedCount < 0L) 0L else selectedCount,
            t9SelectedCandidatePinyin = "",
        )
    }
}
