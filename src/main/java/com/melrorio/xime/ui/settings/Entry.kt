/*
 * Immutable record holding a uid, name, text and an extras string defaulting to {}.
 */
package com.melrorio.xime.ui.settings

data class Entry(
        val uid: Int,
        val name: String,
        val text: String,
        val extras: String = "{}"
)
