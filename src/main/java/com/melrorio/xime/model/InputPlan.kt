/*
 * Groups input-setting values into one data class whose equality and copy cover all thirteen
 * fields.
 */
package com.melrorio.xime.model

/**
 * Fuzzy sets keep insertion order without duplicates, and lines stays mutable even though it is
 * held by val.
 */
data class InputPlan(
    val switchTo: String?,
    val enable: List<String>,
    val showDoublePinyin: String?,
    val hideDoublePinyin: List<String>,
    val useWubi: Boolean,
    val downloadWubi: Boolean,
    val wubiId: String,
    val fuzzyOn: LinkedHashSet<String>,
    val fuzzyOff: LinkedHashSet<String>,
    val keyHintsOn: Boolean,
    val captionIcon: Boolean?,
    val lines: ArrayList<String>,
    val hideLine: String?,
)
