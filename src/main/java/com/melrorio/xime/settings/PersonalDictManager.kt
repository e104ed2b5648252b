package com.melrorio.xime.settings

import android.content.Context
import com.charleskorn.kaml.YamlList
import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlScalar
import java.io.File

/**
 * The user's own words in the Rime folder: custom phrases (custom_phrase.txt for every schema,
 * custom_phrase_<schema>.txt for one; `word<TAB>code[<TAB>weight]` lines) and the personal
 * dictionaries (user_*.dict.yaml) a schema's translator packs in.
 */
internal object PersonalDictManager {
    private const val T9_KEYS = "22233344455566677778889999"

    fun customPhraseFile(context: Context, schema: String?): File =
        File(SchemaManager.getRimeDir(context), if (schema == null) "custom_phrase.txt" else "custom_phrase_$schema.txt")

    /** The custom phrases shared by all schemas, or those of [schema]; comments and broken lines are skipped. */
    fun loadCustomPhrases(context: Context, schema: String? = null): List<DictEntry> {
        val file = customPhraseFile(context, schema)
        if (!file.isFile) return emptyList()
        return file.useLines { lines ->
            lines.mapNotNull { line ->
                if (line.isBlank() || line.startsWith("#")) return@mapNotNull null
                val fields = line.split('\t')
                if (fields.size < 2 || fields[0].isEmpty() || fields[1].isBlank()) return@mapNotNull null
                DictEntry(fields[0], fields[1].trim(), fields.getOrNull(2)?.trim()?.toIntOrNull())
            }.toList()
        }
    }

    /** The personal dictionaries (user_*) listed in translator/packs of [schema]'s schema file, in order. */
    fun readSchemaPacks(rimeDir: File, schema: String): List<String> {
        val file = File(rimeDir, "$schema.schema.yaml")
        if (!file.isFile) return emptyList()
        val root = runCatching { SchemaManager.yaml.parseToYamlNode(file.readText()) }.getOrNull() as? YamlMap
            ?: return emptyList()
        val packs = root.get<YamlMap>("translator")?.get<YamlList>("packs") ?: return emptyList()
        return packs.items.mapNotNull { (it as? YamlScalar)?.content?.trim() }.filter { it.startsWith("user_") }
    }

    /** The entries of a personal dictionary: the lines after the `...` that ends its header. */
    fun parsePersonalDictEntries(text: String): List<DictEntry> =
        DictionaryExport.fromRimeDictionary(text.lineSequence())

    /**
     * What the user types to reach a phrase of [code] (syllables apart by spaces or apostrophes):
     * the letters run together, their nine-key digits, and the keys of each double pinyin scheme
     * turned on, where every syllable has one.
     */
    fun phraseTypedCodes(context: Context, code: String): List<String> {
        val syllables = code.lowercase().split(' ', '\'').filter { it.isNotEmpty() }
        val letters = syllables.joinToString("")
        if (letters.isEmpty()) return emptyList()
        val codes = linkedSetOf(letters, letters.map { if (it in 'a'..'z') T9_KEYS[it - 'a'] else it }.joinToString(""))
        for (schema in SchemaManager.getEnabledSchemas(context)) {
            val scheme = DoublePinyinSchemes.find(schema) ?: continue
            val keys = syllables.map { scheme.code(it) ?: "" }
            if (keys.none { it.isEmpty() }) codes += keys.joinToString("")
        }
        return codes.toList()
    }
}
