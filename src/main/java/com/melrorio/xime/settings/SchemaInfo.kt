package com.melrorio.xime.settings

/** A schema the user can pick: its id, the name and details from its YAML, and what it types. */
data class SchemaInfo(
    val schemaId: String,
    val name: String,
    val version: String = "",
    val description: String = "",
    val author: String = "",
    val language: InputLanguage = InputProfiles.builtin(schemaId).language,
    val scheme: InputScheme = InputProfiles.builtin(schemaId).scheme,
    /** The layout the user chose for this schema, if any. */
    val layoutId: String? = null,
) {
    /** The schema's own profile, before any layout choice. */
    val baseProfile: InputProfile
        get() = InputProfiles.builtin(schemaId).copy(language = language, scheme = scheme)

    /** The profile in use: the base profile on the chosen layout. */
    val profile: InputProfile
        get() = layoutId?.let { baseProfile.copy(layout = InputProfiles.resolveLayout(it, baseProfile.layout)) } ?: baseProfile

    /** The scheme as menus name it: the schema's name, else the scheme's label. */
    val schemeLabel: String get() = name.ifBlank { scheme.label }

    /** The id shared by a schema's keyboard variants (its id less a t9 / 14 suffix). */
    fun variantId(): String = schemaId.removeSuffix("_t9").removeSuffix("_14").removePrefix("t9_")
}
