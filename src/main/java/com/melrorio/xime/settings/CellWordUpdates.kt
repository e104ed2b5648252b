/*
 * Describes a downloaded word update and builds it from raw bytes. parse decodes the JSON, then
 * throws IllegalArgumentException at the first failed size, format, count, duplicate or entry
 * check, so any returned value has passed all of them.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class CellWordUpdates(
    val format: String,
    val revision: Int,
    val dictionaries: Map<String, List<CellPinyinWord>>,
    val main: List<CellMainWord> = emptyList(),
) {
    /**
     * Builds the empty value whose format string parse requires.
     */
    constructor() : this("cyime.cell-words.v1", 0, emptyMap())

    companion object {
        val empty = CellWordUpdates()
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

        fun parse(bytes: ByteArray): CellWordUpdates {
            // Checked before decoding, so oversized input is never parsed.
            if (bytes.size > 512 * 1024) throw IllegalArgumentException("词库更新超过 512 KiB")
            val value = json.decodeFromString<CellWordUpdates>(bytes.decodeToString())
            if (value.format != empty.format || value.revision <= 0) throw IllegalArgumentException("不支持的词库更新格式或版本")
            // Counts across all dictionaries plus main: 4000 + 97 = 4097 is rejected.
            if (value.dictionaries.values.sumOf { it.size } + value.main.size > 4096) throw IllegalArgumentException("词库更新条数过多")
            // Pairs leave out weight, so one word and code listed twice with different weights is
            // a duplicate.
            if (value.main.map { it.word to it.code }.distinct().size != value.main.size) throw IllegalArgumentException("主词库更新有重复条目")
            value.main.forEach {
                if (!(it.word.matches(CellMainWord.words) && it.code.matches(CellMainWord.codes) &&
                        it.code.count { c -> c == ' ' } + 1 == it.word.length && it.weight in 1..10_000_000)
                ) throw IllegalArgumentException("主词库更新条目格式有误：${it.word}")
            }
            value.dictionaries.forEach { (id, words) ->
                if (!id.matches(Regex("builtin_[a-z0-9]+")) || words.distinct().size != words.size) throw IllegalArgumentException("无效或重复的词库更新条目")
                words.forEach { it.validate() }
            }
            return value
        }
    }
}
