package com.melrorio.xime.settings

import android.content.Context
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import com.charleskorn.kaml.YamlList
import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlScalar
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.SchemaChangeApplier
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The Rime schemas on the device: the user folder (filesDir/rime) where they are deployed, the
 * schemas found there and the ones the user turned on ("enabled_schemas" in "kime_settings",
 * comma separated, in the user's order).
 */
object SchemaManager {
    private const val KEY_ENABLED = "enabled_schemas"

    /** The schemas on until the user chooses: the bundled full pinyin and T9 pinyin. */
    val DEFAULT_ENABLED = listOf(SettingsPreferences.DEFAULT_SCHEMA, "t9_pinyin")

    /** Lenient YAML for schema files and their patches. */
    val yaml = Yaml(configuration = YamlConfiguration(strictMode = false))

    private val _enabledSchemasChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits whenever the enabled schemas are written. */
    val enabledSchemasChanged: SharedFlow<Unit> = _enabledSchemasChanged

    fun getRimeDir(context: Context): File = File(context.filesDir, "rime")

    fun getEnabledSchemas(context: Context): List<String> =
        SettingsPreferences.getPrefsPublic(context).getString(KEY_ENABLED, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()
            ?: DEFAULT_ENABLED

    fun setEnabledSchemas(context: Context, schemaIds: List<String>) {
        SettingsPreferences.getPrefsPublic(context).edit()
            .putString(KEY_ENABLED, schemaIds.map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(","))
            .apply()
        _enabledSchemasChanged.tryEmit(Unit)
        // The schema list Rime deploys follows; a changed list is deployed now when Rime runs on this
        // folder (else when it starts on it).
        val running = RimeEngine.isInitialized() && RimeEngine.instance.userDataDir == getRimeDir(context).canonicalPath
        if (RimeConfigHelper.quickSchemaListChange(context, getEnabledSchemas(context)) && running) SchemaChangeApplier.request(context)
    }

    /** Whether Rime has compiled [schemaId] into the user folder's build directory. */
    fun isSchemaCompiled(context: Context, schemaId: String): Boolean =
        File(File(getRimeDir(context), "build"), "$schemaId.schema.yaml").isFile

    /** Every schema file in the user folder, read for its id, name, version, authors and description, by id. */
    fun discoverSchemas(context: Context): List<SchemaMeta> =
        getRimeDir(context).listFiles { f -> f.isFile && f.name.endsWith(".schema.yaml") }.orEmpty()
            .mapNotNull { readMeta(it) }
            .sortedBy { it.schemaId }

    private fun readMeta(file: File): SchemaMeta? {
        val root = runCatching { yaml.parseToYamlNode(file.readText()) }.getOrNull() as? YamlMap ?: return null
        val schema = root.get<YamlMap>("schema") ?: return null
        fun text(key: String) = schema.get<YamlScalar>(key)?.content.orEmpty()
        val id = text("schema_id").ifEmpty { file.name.removeSuffix(".schema.yaml") }
        val author = schema.get<YamlList>("author")?.items?.mapNotNull { (it as? YamlScalar)?.content }?.joinToString(", ")
            ?: text("author")
        return SchemaMeta(id, text("name").ifEmpty { id }, text("version"), author, text("description").trim())
    }
}
