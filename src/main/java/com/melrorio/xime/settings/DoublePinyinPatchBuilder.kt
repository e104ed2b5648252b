/*
 * Turns a schema's text into an ordered list of patch parts for double pinyin input, or null when
 * the double pinyin part can't be built. The text supplier goes to the double pinyin step and is
 * read again for the preedit and aux code steps, so it should give the same text each time. Any
 * non-null result has six parts in a fixed key order, and a disabled option keeps its key with no
 * lines.
 */
package com.melrorio.xime.settings

import com.charleskorn.kaml.YamlList
import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlScalar

/**
 * Builds the patch parts for a schema whose text is supplied by the argument,
 * or returns null when no double pinyin part applies.
 */
class DoublePinyinPatchBuilder(
    val keys: Set<SpellingPatches.Fuzzy>,
    val doublePinyinFlag: Boolean,
    val prefix: String,
    val enableCorrection: Boolean,
    val copyPreeditFormat: Boolean,
    val auxCode: SpellingPatches.AuxCode?,
) : (() -> String) -> List<SpellingPatches.Part>? {

    override fun invoke(readText: () -> String): List<SpellingPatches.Part>? {
        // A null double pinyin part ends the whole build, so none of the later parts are produced.
        val doublePinyinPart = SpellingPatches.doublePinyinPart(readText, keys, doublePinyinFlag, prefix) ?: return null
        val correctionPart = SpellingPatches.Part(
            "translator/enable_correction",
            if (enableCorrection) listOf("\"translator/enable_correction\": true") else emptyList(),
        )
        // When copying, the schema's translator/preedit_format list is moved under a reading key
        // and the original is emptied. A parse failure, a non-map root or a non-scalar item leaves
        // only the emptying line.
        val preeditLines: List<String> = if (copyPreeditFormat) {
            val text = readText()
            val root = runCatching { SchemaManager.yaml.parseToYamlNode(text) }.getOrNull() as? YamlMap
            val translator = root?.let { SpellingPatches.node(it, "translator") } as? YamlMap
            val preeditFormat = translator?.let { SpellingPatches.node(it, "preedit_format") } as? YamlList
            val formats = preeditFormat?.let { scalarContents(it) } ?: emptyList()
            val readingLines = if (formats.isEmpty()) {
                emptyList()
            } else {
                // For example, two scalar formats give three lines: the key line and two indented
                // list items.
                listOf("\"cyime_double_pinyin_reading\":") + formats.map { "  - " + SpellingPatches.quote(it) }
            }
            listOf("\"translator/preedit_format\": []") + readingLines
        } else {
            emptyList()
        }
        val baseParts = listOf(
            doublePinyinPart,
            correctionPart,
            SpellingPatches.Part("translator/preedit_format", preeditLines),
        )

        // The text is only read again when an aux code is chosen.
        val auxText = if (auxCode == null) null else readText()
        val filters = auxText?.let { SpellingPatches.stringListAt(it, "engine", "filters") }
        // The aux parts apply only if engine/filters exists and holds the exact radical filter
        // entry. Otherwise the same three keys come back empty.
        val auxParts = if (auxCode != null && auxText != null && filters != null &&
            filters.contains("lua_filter@*search@radical_pinyin")
        ) {
            val schemaId = auxCode.schemaId
            val dependencies: List<String> = SpellingPatches.stringListAt(auxText, "schema", "dependencies") ?: emptyList()
            // The radical filter is pointed at the chosen aux code schema
            val filterLines = SpellingPatches.listLines(
                "engine/filters",
                filters.map { line ->
                    if (line == "lua_filter@*search@radical_pinyin") "lua_filter@*search@$schemaId" else line
                },
            )
            // Other aux code schemas are dropped from the dependencies before the chosen one is added
            val keptDependencies = dependencies.filter { dependency ->
                !SpellingPatches.AuxCode.entries.mapTo(LinkedHashSet()) { it.schemaId }.contains(dependency)
            }
            // Example: if X and Y are aux code schemas and Y is chosen, dependencies [a, X, Y]
            // become [a, Y]. Y is dropped along with X and then appended last.
            listOf(
                SpellingPatches.Part("engine/filters", filterLines),
                SpellingPatches.Part(
                    "schema/dependencies",
                    SpellingPatches.listLines("schema/dependencies", (keptDependencies + schemaId).distinct()),
                ),
                SpellingPatches.Part("cyime_aux_code/table", listOf("\"cyime_aux_code/table\": " + auxCode.id)),
            )
        } else {
            listOf(
                SpellingPatches.Part("engine/filters", emptyList()),
                SpellingPatches.Part("schema/dependencies", emptyList()),
                SpellingPatches.Part("cyime_aux_code/table", emptyList()),
            )
        }
        return baseParts + auxParts
    }

    /** Returns the scalar contents of [list], or null if any item is not a scalar. */
    private fun scalarContents(list: YamlList): List<String>? {
        val contents = ArrayList<String>(list.items.size)
        for (item in list.items) {
            // One non-scalar item discards the whole list, not just that item.
            val content = (item as? YamlScalar)?.content ?: return null
            contents.add(content)
        }
        return contents
    }
}
