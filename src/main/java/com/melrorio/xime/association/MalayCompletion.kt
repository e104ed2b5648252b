/*
 * Completes a typed query through caller-supplied lookup and morphology functions. Plain queries
 * get dictionary hits topped up with derived forms. A hyphen switches to completing the last
 * segment as a repeat of the segment before it, or as a looked-up word. An apostrophe completes
 * the part after it, for French and Italian only.
 */
package com.melrorio.xime.association

import com.melrorio.xime.settings.InputLanguage

/**
 * 马来语补全引擎。先按前缀查词，候选不足时用形态补全的结果补足；
 * 含连字符的 query 走叠词补全。
 */
object MalayCompletion {

    suspend fun complete(
        query: String,
        limit: Int,
        lookup: suspend (String) -> List<String>,
        morphology: suspend (stem: String, limit: Int) -> Iterable<String>,
    ): List<String> {
        if (query.isEmpty() || limit <= 0) return emptyList()
        if ('-' in query) return reduplicated(query, limit, lookup)

        val base = lookup(query)
        // A full dictionary result is trimmed to the limit, and morphology is never called.
        if (base.size >= limit) return base.take(limit)

        val seen = HashSet<String>()
        // Seeding the case-insensitive set drops derived forms that repeat a dictionary hit, and
        // seen.add also drops derived forms that repeat each other.
        for (word in base) seen.add(word.lowercase())

        // 形态补全的候选去掉与 query 相同及已出现过（忽略大小写）的词
        val derived = morphology(query, limit).filter { it != query && seen.add(it.lowercase()) }
        return base + derived.take(limit - base.size)
    }

    suspend fun reduplicated(
        query: String,
        limit: Int,
        lookup: suspend (String) -> List<String>,
    ): List<String> {
        val tail = query.substringAfterLast('-')
        // For anak-an the tail is an, the head is anak- and the stem is anak. For a-b-c the stem
        // is only b, and -x has no stem, so it gives no candidates.
        val head = query.substring(0, query.length - tail.length) // 含连字符
        val bareHead = head.dropLast(1)
        val stem = bareHead.substringAfterLast('-')
        if (stem.isEmpty() || !stem.all { it.isLetter() }) return emptyList()
        // 尾段非空时按尾段调整词干大小写；否则全大写词干保持原样，其余转小写
        val newStem = when {
            tail.isNotEmpty() -> EnglishContractionCompletion.cased(stem.lowercase(), tail)
            stem.length > 1 && stem.all { it.isUpperCase() } -> stem
            else -> stem.lowercase()
        }
        val reduplicated = listOfNotNull(
            newStem.takeIf { newStem.startsWith(tail, ignoreCase = true) }?.let { head + it },
        )
        val prefixed = if (tail.isEmpty()) emptyList<String>()
        else lookup(tail).map { head + it }
        // The repeated-stem form comes before the lookup results, and a candidate equal to the
        // query is dropped.
        return (reduplicated + prefixed)
            .filter { it != query }
            .distinct()
            .take(limit)
    }

    /**
     * 法语/意大利语省音补全：对省音符之后的部分查词，再拼回省音前缀
     * （如 l'eau → l' + eau）。其他语言的带省音符 query 不给候选。
     */
    suspend fun complete(
        query: String,
        language: InputLanguage,
        lookup: suspend (String) -> List<String>,
    ): List<String> {
        if ('\'' !in query) return lookup(query)
        if (language != InputLanguage.FRENCH && language != InputLanguage.ITALIAN) return emptyList()
        val elision = query.substringAfterLast('\'')
        if (elision.isEmpty()) return emptyList()
        val head = query.substring(0, query.length - elision.length) // 含 '
        return lookup(elision).map { head + it }
    }
}
