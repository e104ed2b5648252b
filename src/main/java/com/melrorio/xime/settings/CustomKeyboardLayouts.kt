package com.melrorio.xime.settings

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The user's letter layouts, kept in `filesDir/custom-keyboard-layouts.json` (a backup entry) and
 * held in memory once [load] has read them, so [find] needs no context.
 */
object CustomKeyboardLayouts {
    const val FILE_NAME = "custom-keyboard-layouts.json"

    /** The bundled schema a layout's schema is made from: pinyin typed on keys that hold two letters. */
    private const val BASE_SCHEMA = "pinyin_14jian"

    @Volatile
    private var loaded: List<CustomKeyboardLayout> = emptyList()

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)

    /** Reads the user layouts from disk (none when the file is missing) and keeps them for [find]. */
    @JvmStatic
    fun load(context: Context): List<CustomKeyboardLayout> {
        val file = file(context)
        val layouts = if (file.isFile) parse(file.readText()) else emptyList()
        loaded = layouts
        return layouts
    }

    /** The built-in letter layouts followed by the user's. */
    @JvmStatic
    fun loadAll(context: Context): List<CustomKeyboardLayout> =
        (BuiltinLetterLayouts.all as List<CustomKeyboardLayout>) + load(context)

    /** The user or built-in layout [id], or null. */
    @JvmStatic
    fun find(id: String?): CustomKeyboardLayout? {
        if (id == null) return null
        return loaded.firstOrNull { it.id == id }
            ?: (BuiltinLetterLayouts.all as List<CustomKeyboardLayout>).firstOrNull { it.id == id }
    }

    /** Whether [schemaId] is the schema of a user layout. */
    @JvmStatic
    fun isCustom(schemaId: String?): Boolean = schemaId != null && CustomKeyboardLayout.isCustomId(schemaId)

    /**
     * The merged-key layout [schemaId] is typed on: the layout of that id, or the one a layout
     * variant (`<scheme>_custom_pinyin_<hex>`) names; null when it merges no keys.
     */
    @JvmStatic
    fun forSchema(schemaId: String?): CustomKeyboardLayout? {
        if (schemaId == null) return null
        val id = CustomKeyboardLayout.LAYOUT_VARIANT.matchEntire(schemaId)?.groupValues?.get(2) ?: schemaId
        return find(id)?.takeIf { it.mergedGroups.isNotEmpty() }
    }

    /**
     * Stores [layout] (replacing the one with its id), asks the keyboard to reload its layouts and
     * returns the user layouts now stored.
     */
    @JvmStatic
    fun save(context: Context, layout: CustomKeyboardLayout): List<CustomKeyboardLayout> {
        val current = load(context)
        val index = current.indexOfFirst { it.id == layout.id }
        return write(context, if (index < 0) current + layout else current.toMutableList().also { it[index] = layout })
    }

    /** Removes the layout [id] and returns the user layouts left. */
    @JvmStatic
    fun delete(context: Context, id: String): List<CustomKeyboardLayout> =
        write(context, load(context).filter { it.id != id })

    private fun write(context: Context, layouts: List<CustomKeyboardLayout>): List<CustomKeyboardLayout> {
        val file = file(context)
        val temp = File(file.parentFile, "$FILE_NAME.tmp")
        temp.writeText(format(layouts))
        if (!temp.renameTo(file)) {
            temp.delete()
            error("无法写入 ${file.name}")
        }
        loaded = layouts
        SettingsPreferences.getPrefsPublic(context).edit()
            .putString("custom_keyboard_layout_status", "等待应用布局")
            .putLong("custom_keyboard_layout_revision", System.currentTimeMillis())
            .apply()
        return layouts
    }

    /**
     * Writes the schema of each layout with merged keys into [rimeDir], `<layout id>.schema.yaml`,
     * from the bundled 14-key schema, its merged letters typed as their key's first letter (as
     * [CustomKeyboardLayout.encode] codes them); returns their ids.
     */
    fun writeSchemas(rimeDir: File, layouts: List<CustomKeyboardLayout>): List<String> {
        val base = File(rimeDir, "$BASE_SCHEMA.schema.yaml")
        require(base.isFile) { "缺少 $BASE_SCHEMA.schema.yaml" }
        val text = base.readText(Charsets.UTF_8)
        return layouts.filter { it.mergedGroups.isNotEmpty() }.map { layout ->
            val letters = layout.mergedGroups.joinToString("")
            val codes = layout.mergedGroups.joinToString("") { group -> group[0].toString().repeat(group.length) }
            val schema = text
                .replaceFirst(Regex("(?m)^  schema_id: .*$"), "  schema_id: ${layout.id}")
                .replaceFirst(Regex("(?m)^  name: .*$"), Regex.escapeReplacement("  name: " + JSONObject.quote(layout.name)))
                .replaceFirst(Regex("(?m)^  prism: .*$"), "  prism: ${layout.id}")
                .replaceFirst(Regex("(?m)^    - xlit/abcdefghijklmnopqrstuvwxyz/.*$"), "    - xlit/$letters/$codes/")
            DoublePinyinSchemes.writeAtomically(File(rimeDir, "${layout.id}.schema.yaml"), schema)
            layout.id
        }
    }

    fun format(layouts: List<CustomKeyboardLayout>): String {
        val array = JSONArray()
        for (layout in layouts) {
            val widths = JSONObject()
            layout.widths.forEach { (key, width) -> widths.put(key, width.toDouble()) }
            array.put(
                JSONObject()
                    .put("id", layout.id)
                    .put("name", layout.name)
                    .put("rows", JSONArray(layout.rows.map { JSONArray(it) }))
                    .put("widths", widths)
                    .put("red", layout.red)
                    .put("redMoved", layout.redMoved)
            )
        }
        return array.toString(2)
    }

    /** The layouts in [text]; an entry without an id or rows is skipped. */
    fun parse(text: String): List<CustomKeyboardLayout> {
        val array = JSONArray(text)
        return (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            val id = item.optString("id").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val rowsJson = item.optJSONArray("rows") ?: return@mapNotNull null
            val rows = (0 until rowsJson.length()).map { r ->
                val row = rowsJson.getJSONArray(r)
                (0 until row.length()).map { row.getString(it) }
            }
            val widthsJson = item.optJSONObject("widths")
            val widths = widthsJson?.keys()?.asSequence()?.associateWith { widthsJson.getDouble(it).toFloat() }.orEmpty()
            CustomKeyboardLayout(id, item.optString("name", id), rows, widths, item.optString("red"), item.optBoolean("redMoved"))
        }
    }
}
