package com.melrorio.xime.settings

/**
 * Holds switch targets; Target pairs a schema id with the Rime ASCII state.
 */
object EnglishSchemes {

    /** 切换目标：方案 id + Rime ASCII 态。 */
    data class Target(val schemaId: String, val asciiMode: Boolean)
}
