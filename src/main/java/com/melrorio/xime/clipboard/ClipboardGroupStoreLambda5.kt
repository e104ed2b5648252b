/*
 * Builds two lambdas: a state mutator that replaces one group's manual record order, and a scorer
 * that measures how close a verification-code candidate sits to the nearest matching context in
 * the same text.
 */
package com.melrorio.xime.clipboard

/** 按给定顺序保存分组内的记录；只保留仍属于该分组的记录，结果为空时清除该分组的手动顺序。 */
internal fun reorderedInGroup(groupId: String, clipIds: List<String>): (ClipboardGroupState) -> ClipboardGroupState = { state ->
    val ids = clipIds.distinct().filter { state.members[it] == groupId }
    val recordOrder = if (ids.isEmpty()) state.recordOrder - groupId else state.recordOrder + (groupId to ids)
    state.copy(recordOrder = recordOrder)
}

/**
 * 计算候选验证码与最近上下文之间的距离，结果为候选文本与距离。
 * 前后紧邻日期、时间、金额等写法的候选被排除；间隔超过 48 个字符、跨句或夹有数字的上下文不计。
 */
internal fun nearestContextDistance(text: String, contexts: List<MatchResult>): (MatchResult) -> Pair<String, Int>? = { candidate ->
    val before = text.take(candidate.range.first).takeLast(12)
    val after = text.drop(candidate.range.last + 1).take(12)
    if (Regex("[0-9][-/.:]$").containsMatchIn(before) ||
        Regex(
            "^[-/.:][0-9]|^\\s*(?:\u5e74|\u6708|\u65e5|\u5186|\u5143|\u79d2|\u5206\u949f|\u5206\u9593|minutes?\\b)",
            RegexOption.IGNORE_CASE
        ).containsMatchIn(after)
    ) {
        // before and after each cover up to 12 characters. A match on either side, such as a digit
        // followed by -, /, . or : just before the candidate, rejects the candidate outright.
        null
    } else {
        // Each context yields the length of the text between it and the candidate. Overlapping
        // matches give an empty gap, which means distance 0.
        contexts.mapNotNull { context ->
            val gap = when {
                candidate.range.last < context.range.first -> text.substring(candidate.range.last + 1, context.range.first)
                context.range.last < candidate.range.first -> text.substring(context.range.last + 1, candidate.range.first)
                else -> ""
            }
            // Only gaps that qualify count. The smallest one wins, so a 10-character and a
            // 30-character clean gap give 10. If none qualifies, the result is null.
            gap.length.takeIf {
                gap.length <= 48 &&
                    !VerificationCodeExtractor.sentenceBoundary.containsMatchIn(gap) &&
                    !VerificationCodeExtractor.digits.containsMatchIn(gap)
            }
        }.minOrNull()?.let { candidate.value to it }
    }
}
