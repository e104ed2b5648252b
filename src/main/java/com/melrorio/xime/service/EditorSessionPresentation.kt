/*
 * Value snapshot of an editor's schema id and ASCII mode.
 */
package com.melrorio.xime.service

internal data class EditorSessionPresentation(
    val currentSchemaId: String,
    val isAsciiMode: Boolean,
) {
    /**
     * Mixes both equality fields, matching equals.
     */
    override fun hashCode(): Int = isAsciiMode.hashCode() * 31 + currentSchemaId.hashCode()

    override fun toString(): String =
        "EditorSessionPresentation(isAsciiMode=$isAsciiMode, currentSchemaId=$currentSchemaId)"
}
