package com.melrorio.xime.settings

/**
 * The schemas this app names by default, grouped as the schema lists rank them, and the companions
 * a keyboard variant needs: a variant (the 14-key, nine-key or user-layout form of a schema) is
 * enabled together with the schema it is a form of, and is listed under it rather than on its own.
 */
object CyimeInputDefaults {
    /** Full pinyin on letters and on the nine-key pad. */
    val recommended: List<String> = listOf(SettingsPreferences.DEFAULT_SCHEMA, "t9_pinyin")

    /** The built-in double pinyin schemes. */
    val doublePinyin: List<String> = DoublePinyinScheme.BUILTINS.map { it.id }

    /** Shape and stroke schemes. */
    val shapeAndStroke: List<String> = listOf("wubi86", "wubi86_pinyin", "wubi98", "stroke")

    /** Schemas other schemas load (mixed English, reverse lookup, aux codes, cell words): no input mode of their own. */
    val dependencies: Set<String> =
        setOf("melt_eng", "radical_pinyin", "pinyin_simp", "stroke_cells") + SpellingPatches.AuxCode.entries.map { it.schemaId }

    fun isDependency(schemaId: String): Boolean = schemaId in dependencies

    /**
     * The schemas [schemaId] needs enabled beside it, the schema it is a form of first and itself
     * last; null when it stands alone.
     */
    fun companionNeeds(schemaId: String): List<String>? {
        val host = ImportManager.splitLayoutVariant(schemaId)?.first
            ?: when {
                schemaId == "pinyin_14jian" -> SettingsPreferences.DEFAULT_SCHEMA
                schemaId.endsWith("_14jian") -> schemaId.removeSuffix("_14jian").takeIf { DoublePinyinSchemes.find(it) != null }
                schemaId.endsWith("_t9") -> schemaId.removeSuffix("_t9").takeIf { DoublePinyinSchemes.find(it) != null }
                else -> null
            }
        return host?.let { listOf(it, schemaId) }
    }

    /** [ids] with each variant replaced by the schema it is a form of when that one is installed, each once. */
    fun canonicalIds(ids: List<String>, installedIds: Set<String>): List<String> =
        ids.map { id -> companionNeeds(id)?.first()?.takeIf { it in installedIds } ?: id }.distinct()

    /** [ids] followed by the installed variants of them, each once. */
    fun withCompanions(ids: List<String>, installedIds: Set<String>): List<String> =
        (ids + installedIds.filter { id -> companionNeeds(id)?.first()?.let { it in ids } == true }.sorted()).distinct()
}
