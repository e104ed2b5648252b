/*
 * Holds per-session input choices checked against the current field policy; choose records an
 * ASCII or schema pick only for scoped fields and clears restoreAscii, and directInput reads that
 * pick back.
 */
package com.melrorio.xime.service

internal class EditorSessionInputPolicy {
    @Volatile var field: EditorFieldPolicy = EditorFieldPolicy.Default
    @Volatile var asciiOverride: Boolean? = null
    @Volatile var schemaOverride: String? = null
    @Volatile var restoreAscii: Boolean? = null
    var original: EditorSessionPresentation? = null
    var editorIdentity: Triple<String?, Int, Int>? = null
    @Volatile var keepsLanguage: Boolean = false

    fun choose(schemaId: String?, enabled: Boolean): Boolean {
        // A field that locks native input rejects enabled=false, leaving every override unchanged.
        if (field.locksNativeInput && !enabled) return false
        if (field.scoped) {
            asciiOverride = enabled
            if (!schemaId.isNullOrEmpty()) schemaOverride = schemaId
        }
        restoreAscii = null
        return true
    }

    /**
     * Search or address fields never count as direct input.
     */
    val directInput: Boolean
        get() = this.field.scoped &&
            this.field.kind != EditorFieldPolicy.Kind.SEARCH_OR_ADDRESS &&
            asciiOverride == true
}
