package com.melrorio.xime.settings

/** What applying the cell dictionaries gives Rime. */
object CellDictionaryRime {
    /** [schemaId] reads the imported words through the generated dictionary [dictionary]. */
    data class Binding(val schemaId: String, val dictionary: String)
}
