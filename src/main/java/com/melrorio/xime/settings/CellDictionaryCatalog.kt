package com.melrorio.xime.settings

/** The cell dictionaries that ship with the app (assets/cell_dictionaries/cell_<id>.dict.yaml). */
object CellDictionaryCatalog {
    data class Entry(val id: String, val name: String, val category: String, val sourceUrl: String)

    /** None ships in this build: only imported and downloaded dictionaries are installed. */
    val builtins: List<Entry> = emptyList()
}
