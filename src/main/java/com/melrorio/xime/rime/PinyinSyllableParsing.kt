/*
 * Turns tab-separated records of id, pinyin, start, end and a 0/1 selected flag into options. It
 * drops records that fail to parse, contain pinyin outside a–z and ü, or span a non-ASCII or
 * protected part of input. Among duplicates by id and span, the first is kept.
 */
@file:JvmName("PinyinSyllableChoicesKt")

package com.melrorio.xime.rime

/** 跳过格式不完整或越界的记录，但保留已安全解析的候选。 */
fun parsePinyinSyllableOptions(
    records: Array<String>,
    input: String,
    protectedLength: Int,
): List<PinyinSyllableOption> = records.mapNotNull { record ->
    val fields = record.split('\t')
    if (fields.size != 5) return@mapNotNull null
    val id = fields[0].toIntOrNull() ?: return@mapNotNull null
    val start = fields[2].toIntOrNull() ?: return@mapNotNull null
    val end = fields[3].toIntOrNull() ?: return@mapNotNull null
    // For example, with input "xian" and protectedLength 1, a record starting at 0 is dropped, and
    // so is one ending at 5.
    if (
        id < 0 ||
        fields[1].isEmpty() ||
        !fields[1].all { it in 'a'..'z' || it == 'ü' } ||
        start < 0 ||
        start < protectedLength ||
        end <= start ||
        end > input.length ||
        !input.subSequence(start, end).all { it.code <= 127 } ||
        fields[4] !in setOf("0", "1")
    ) {
        return@mapNotNull null
    }
    PinyinSyllableOption(
        syllableId = id,
        pinyin = fields[1],
        start = start,
        end = end,
        selected = fields[4] == "1",
    )
}.distinctBy { Triple(it.syllableId, it.start, it.end) }
