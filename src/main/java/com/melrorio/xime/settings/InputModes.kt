package com.melrorio.xime.settings

import android.content.Context

/**
 * The input modes the keyboard switches between: the enabled schemas plus English, in the user's
 * order ("input_mode_order", one id a line), and the schema last used for each language
 * ("mode_profile_<language id>").
 */
object InputModes {
    private const val KEY_ORDER = "input_mode_order"
    private const val KEY_LANGUAGE_ORDER = "language_order"

    /** The order on a fresh install. */
    val defaultModeOrder: List<String> =
        listOf(SettingsPreferences.DEFAULT_SCHEMA, "t9_pinyin", InputProfiles.ENGLISH_SCHEMA)

    private val english get() = SchemaInfo(InputProfiles.ENGLISH_SCHEMA, "English")

    /** [schemas] and [extra] without repeats, with the English mode added when missing. */
    fun available(schemas: List<SchemaInfo>, extra: List<SchemaInfo> = emptyList()): List<SchemaInfo> {
        val all = (schemas + extra).distinctBy { it.schemaId }
        return if (all.any { it.schemaId == InputProfiles.ENGLISH_SCHEMA }) all else all + english
    }

    /** The mode shown as selected: English while typing ASCII, else the schema. */
    fun selectedId(schemaId: String, asciiMode: Boolean): String =
        if (asciiMode) InputProfiles.ENGLISH_SCHEMA else schemaId

    fun languageOf(schemaId: String, schemas: List<SchemaInfo>): InputLanguage =
        schemas.firstOrNull { it.schemaId == schemaId }?.language ?: InputProfiles.builtin(schemaId).language

    private fun storedOrder(context: Context): List<String> =
        SettingsPreferences.getPrefsPublic(context).getString(KEY_ORDER, null)
            ?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() } ?: defaultModeOrder

    /** Ids of the available modes, in the stored order; modes not in it follow in their own order. */
    fun ordered(context: Context, schemas: List<SchemaInfo>): List<String> {
        val ids = available(schemas).map { it.schemaId }
        val order = storedOrder(context)
        return order.filter { it in ids } + ids.filter { it !in order }
    }

    /**
     * Puts [newIds] that were not enabled before ([previous]) at the end of the stored order, so a
     * newly enabled schema comes last instead of where the schema list has it.
     */
    fun placeNewlyEnabledLast(context: Context, schemas: List<SchemaInfo>, previous: List<String>, newIds: List<String>) {
        val fresh = newIds.filter { it !in previous }
        if (fresh.isEmpty()) return
        val current = ordered(context, schemas).filter { it !in fresh }
        SettingsPreferences.getPrefsPublic(context).edit()
            .putString(KEY_ORDER, (current + fresh).joinToString("\n"))
            .apply()
    }

    /** Remembers [schemaId] as the mode last used for [language]. */
    fun selectProfile(context: Context, schemaId: String, language: InputLanguage) {
        if (language == InputLanguage.UNSPECIFIED) return
        SettingsPreferences.getPrefsPublic(context).edit().putString("mode_profile_${language.id}", schemaId).apply()
    }

    fun selectProfile(context: Context, info: SchemaInfo) = selectProfile(context, info.schemaId, info.language)

    /** Opens the settings app on [schemaId]'s page. */
    fun openSettings(context: Context, schemaId: String) {
        context.startActivity(
            android.content.Intent().setClassName(context, "com.melrorio.xime.MainActivity")
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(com.melrorio.xime.MainActivity.EXTRA_PAGE, "schema")
                .putExtra(com.melrorio.xime.MainActivity.EXTRA_FROM_KEYBOARD, true),
        )
    }

    /** Languages in the order of [lines] (ids), then the other supported ones. */
    fun languageOrder(lines: List<String>): List<InputLanguage> {
        val listed = lines.mapNotNull { line -> InputLanguage.supported.firstOrNull { it.id == line.trim() } }.distinct()
        return listed + InputLanguage.supported.filter { it !in listed }
    }

    fun languageOrder(context: Context): List<InputLanguage> =
        languageOrder(SettingsPreferences.getPrefsPublic(context).getString(KEY_LANGUAGE_ORDER, null)?.lines().orEmpty())
}
