package com.melrorio.xime.settings

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The user's double pinyin schemes (`filesDir/custom-double-pinyin.json`, a backup entry) beside the
 * built-in ones, and their Rime schema files, generated from the bundled flypy schema.
 */
object DoublePinyinSchemes {
    const val FILE_NAME = "custom-double-pinyin.json"
    private const val BASE_SCHEMA = "double_pinyin_flypy"
    private val CUSTOM_ID = Regex("custom_shuangpin_[a-f0-9]{32}")

    /** The user schemes last read or saved; null until [load] runs. */
    @Volatile
    var cached: List<DoublePinyinScheme>? = null

    fun isCustom(id: String): Boolean = CUSTOM_ID.matches(id)

    /** The double pinyin scheme [schemaId] is a variant of (nine-key, 14-key or user layout), or the id itself. */
    fun baseId(schemaId: String): String {
        val id = ImportManager.splitLayoutVariant(schemaId)?.first ?: schemaId
        return id.removeSuffix("_t9").removeSuffix("_14jian").removeSuffix("_14")
    }

    /** Whether [schemaId] is the nine-key form of a double pinyin scheme. */
    fun isT9(schemaId: String): Boolean = schemaId.endsWith("_t9") && find(schemaId) != null

    /** The scheme [schemaId] types with, built-in or the user's; null when it is no double pinyin scheme. */
    fun find(schemaId: String?): DoublePinyinScheme? {
        if (schemaId == null) return null
        val id = baseId(schemaId)
        return DoublePinyinScheme.ALL_BUILTINS.firstOrNull { it.id == id }
            ?: cached.orEmpty().firstOrNull { it.id == id }
    }

    @Synchronized
    fun load(context: Context): List<DoublePinyinScheme> {
        val file = File(context.filesDir, FILE_NAME)
        val schemes = if (file.isFile) parse(file.readText()) else emptyList()
        cached = schemes
        return schemes
    }

    fun persist(context: Context, schemes: List<DoublePinyinScheme>) {
        writeAtomically(File(context.filesDir, FILE_NAME), format(schemes))
    }

    /** Replaces [file] by [text] through a temporary file, so a failed write leaves the old one. */
    fun writeAtomically(file: File, text: String) {
        file.parentFile?.mkdirs()
        val temp = File(file.parentFile, file.name + ".tmp")
        temp.writeText(text, Charsets.UTF_8)
        if (!temp.renameTo(file)) {
            temp.delete()
            error("无法写入 ${file.name}")
        }
    }

    /** The user layouts with merged keys; each gets a variant of every user scheme. */
    fun mergedLayouts(context: Context): List<CustomKeyboardLayout> =
        CustomKeyboardLayouts.load(context).filter { it.mergedGroups.isNotEmpty() }

    /**
     * Writes [scheme]'s schema file into [rimeDir] from the bundled flypy schema, and one variant
     * `<id>_<layout>` per merged layout, whose keys send the first letter of their group.
     */
    fun writeSchema(rimeDir: File, scheme: DoublePinyinScheme, layouts: List<CustomKeyboardLayout>) {
        val base = File(rimeDir, "$BASE_SCHEMA.schema.yaml")
        require(base.isFile) { "缺少 $BASE_SCHEMA.schema.yaml" }
        val text = scheme.schema(base.readText(Charsets.UTF_8))
        writeAtomically(File(rimeDir, scheme.id + ".schema.yaml"), text)
        for (layout in layouts) {
            val variant = "${scheme.id}_${layout.id}"
            val letters = layout.mergedGroups.joinToString("")
            val codes = layout.mergedGroups.joinToString("") { group -> group[0].toString().repeat(group.length) }
            val variantText = text
                .replaceFirst(Regex("(?m)^  schema_id: .*$"), "  schema_id: $variant")
                .replaceFirst(Regex("(?m)^  name: .*$"), "  name: " + JSONObject.quote("${scheme.name}（${layout.name}）"))
                .replaceFirst(Regex("(?m)^  algebra:\\n"), "  algebra:\n    - xlit/$letters/$codes/\n")
            writeAtomically(File(rimeDir, "$variant.schema.yaml"), variantText)
        }
    }

    /** Writes the schema files of every user scheme (after a restore, before the next deploy). */
    fun install(context: Context, rimeDir: File) {
        val layouts = mergedLayouts(context)
        for (scheme in load(context)) writeSchema(rimeDir, scheme, layouts)
    }

    /** Turns the scheme [id] on or off in the enabled schema list; a user scheme gets its file first. */
    fun setEnabled(context: Context, id: String, enabled: Boolean) {
        val enabledIds = SchemaManager.getEnabledSchemas(context)
        if (!enabled) {
            SchemaManager.setEnabledSchemas(context, enabledIds - id)
            return
        }
        val rimeDir = SchemaManager.getRimeDir(context)
        val scheme = find(id) ?: load(context).firstOrNull { it.id == baseId(id) }
        if (scheme != null && isCustom(scheme.id) && !File(rimeDir, "$id.schema.yaml").isFile) {
            writeSchema(rimeDir, scheme, mergedLayouts(context))
        }
        SchemaManager.setEnabledSchemas(context, (enabledIds + id).distinct())
    }

    fun format(schemes: List<DoublePinyinScheme>): String {
        val array = JSONArray()
        for (scheme in schemes) {
            array.put(
                JSONObject()
                    .put("id", scheme.id)
                    .put("name", scheme.name)
                    .put("initials", JSONObject(scheme.initials.mapValues { it.value.toString() }))
                    .put("finals", JSONObject(scheme.finals.mapValues { it.value.toString() }))
                    .put("zero", JSONObject(scheme.zero))
                    .put("plainInitials", JSONObject(scheme.plainInitials.entries.associate { it.key.toString() to it.value.toString() }))
                    .put("ownLayout", scheme.ownLayout ?: JSONObject.NULL)
            )
        }
        return array.toString(2)
    }

    /** The schemes in [text]; an entry without an id is skipped. */
    fun parse(text: String): List<DoublePinyinScheme> {
        val array = JSONArray(text)
        fun JSONObject?.strings(): Map<String, String> =
            this?.keys()?.asSequence()?.associateWith { getString(it) }.orEmpty()
        return (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            val id = item.optString("id").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            DoublePinyinScheme(
                id = id,
                name = item.optString("name", id),
                initials = item.optJSONObject("initials").strings().mapValues { it.value[0] },
                finals = item.optJSONObject("finals").strings().mapValues { it.value[0] },
                zero = item.optJSONObject("zero").strings(),
                plainInitials = item.optJSONObject("plainInitials").strings().entries.associate { it.key[0] to it.value[0] },
                ownLayout = if (item.isNull("ownLayout")) null else item.optString("ownLayout"),
            )
        }
    }
}
