package com.melrorio.xime.ui.settings

import com.melrorio.xime.settings.CellDictionaryOffer
import com.melrorio.xime.settings.InstalledCellDictionary

/** 扩展词典列表的一行。 */
data class DictionaryItem(
    val id: String,
    val name: String,
    val category: String,
    val installed: InstalledCellDictionary?,
    val offer: CellDictionaryOffer?,
    val sourceUrl: String,
)
