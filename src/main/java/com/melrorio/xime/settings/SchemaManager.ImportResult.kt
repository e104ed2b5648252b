/*
 * Reports an import's success, whether it installed directly, and an optional package id.
 */
package com.melrorio.xime.settings

data class ImportResult(
    val success: Boolean,
    val installedDirect: Boolean = false,
    val packageId: String? = null
)
