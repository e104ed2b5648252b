package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/** One dictionary in the cell store: its words sit in `cell_<id>.dict.yaml` (and `.en.txt`). */
@Serializable
data class InstalledCellDictionary(
    val id: String,
    val name: String,
    val category: String,
    val entryCount: Int,
    val englishCount: Int = 0,
    val sourceUrl: String = "",
    val sha256: String = "",
)
