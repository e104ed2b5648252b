package com.melrorio.xime.settings

/**
 * Descriptor for one schema. [language] and [scheme] default to the built-in profile for
 * [schemaId].
 */
data class SchemaMeta(
    val schemaId: String,
    val name: String,
    val version: String = "",
    val author: String = "",
    val description: String = "",
    val language: InputLanguage = InputProfiles.builtin(schemaId).language,
    val scheme: InputScheme = InputProfiles.builtin(schemaId).scheme,
    /** Whether the user may assign this schema's language. */
    val languageAssignable: Boolean = false,
    /** Whether the user has picked this schema's language. */
    val languageChosen: Boolean = false,
) {
    /** Converts to a [SchemaInfo] carrying the same fields. */
    fun toSchemaInfo(): SchemaInfo =
        SchemaInfo(
            schemaId = schemaId,
            name = name,
            version = version,
            description = description,
            author = author,
            language = language,
            scheme = scheme,
        )
}
