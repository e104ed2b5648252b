package com.melrorio.xime.service

import com.melrorio.xime.settings.SchemaSwitch
import java.io.File
import org.snakeyaml.engine.v2.api.Load
import org.snakeyaml.engine.v2.api.LoadSettings

/**
 * The switches of the schema Rime compiled into [file] (its `switches` list: a named option, or a
 * group of `options`), each in the state [option] reads now. None when the file can't be read.
 */
internal fun readSchemaSwitches(file: File, option: (String) -> Boolean): List<SchemaSwitch> {
    val root = runCatching { Load(LoadSettings.builder().build()).loadFromString(file.readText()) }.getOrNull() as? Map<*, *>
    return (root?.get("switches") as? List<*>).orEmpty().mapNotNull { entry ->
        val map = entry as? Map<*, *> ?: return@mapNotNull null
        fun strings(key: String) = (map[key] as? List<*>).orEmpty().map { it.toString() }
        val name = map["name"]?.toString()
        val options = name?.let { listOf(it) } ?: strings("options").ifEmpty { return@mapNotNull null }
        val current = if (name != null) (if (option(name)) 1 else 0) else options.indexOfFirst(option).coerceAtLeast(0)
        SchemaSwitch(name ?: options.first(), options, strings("states"), strings("abbrev"), (map["reset"] as? Number)?.toInt(), current)
    }
}
