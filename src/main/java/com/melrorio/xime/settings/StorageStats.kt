/*
 * Holds a data class describing one storage category: its labels, byte size, and clear and
 * navigation flags.
 */
package com.melrorio.xime.settings

class StorageStats {
    data class Category(
        val id: String,
        val title: String,
        val description: String,
        val sizeBytes: Long,
        val clearable: Boolean,
        val navigable: Boolean,
    )
}
