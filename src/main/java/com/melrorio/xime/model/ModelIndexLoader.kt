package com.melrorio.xime.model

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.snakeyaml.engine.v2.api.Load
import org.snakeyaml.engine.v2.api.LoadSettings

/**
 * Reads the store's `models/index.yaml`:
 *
 * ```
 * models:
 *   - id: ochwpro
 *     versions:
 *       - version: v1.3
 *         size: 6.7 MB
 *         archive_url: https://…/x.tar.bz2   # optional; then sha256/mirrors are the archive's
 *         sha256: …
 *         mirrors: [https://…]
 *         retired: false
 *         files:
 *           - {name: ochwpro.onnx, url: https://…, sha256: …, size: 7001270, mirrors: [https://…]}
 * ```
 * Entries that lack an id, a version or a file name are skipped.
 */
object ModelIndexLoader {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** The body of [url], or null on any HTTP error. */
    fun fetchText(url: String): String? =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body.string() else null
        }

    fun parseModelsIndex(text: String): List<ModelInfo> {
        val root = runCatching { Load(LoadSettings.builder().build()).loadFromString(text) }.getOrNull() as? Map<*, *>
            ?: return emptyList()
        return (root["models"] as? List<*>).orEmpty().mapNotNull { item ->
            val m = item as? Map<*, *> ?: return@mapNotNull null
            val id = m.str("id") ?: return@mapNotNull null
            val category = m.str("category")?.let { c -> ModelCategory.entries.firstOrNull { it.name.equals(c, true) } }
                ?: ModelCategory.OTHER
            val versions = (m["versions"] as? List<*>).orEmpty().mapNotNull { v -> (v as? Map<*, *>)?.toVersion() }
            ModelInfo(id, m.str("name") ?: id, m.str("description").orEmpty(), category, versions, m.str("size").orEmpty())
        }
    }

    private fun Map<*, *>.toVersion(): ModelVersion? {
        val version = str("version") ?: return null
        val files = (this["files"] as? List<*>).orEmpty().mapNotNull { f ->
            val file = f as? Map<*, *> ?: return@mapNotNull null
            ModelFile(
                file.str("name") ?: return@mapNotNull null,
                file.str("url").orEmpty(),
                file.str("sha256").orEmpty(),
                (file["size"] as? Number)?.toLong() ?: 0L,
                file.strings("mirrors"),
            )
        }
        return ModelVersion(
            version = version,
            releasedAt = str("date"),
            notes = str("notes"),
            files = files,
            archiveUrl = str("archive_url"),
            size = str("size").orEmpty(),
            sha256 = str("sha256").orEmpty(),
            archiveMirrors = strings("mirrors"),
            retired = this["retired"] == true,
        )
    }

    private fun Map<*, *>.str(key: String): String? = this[key]?.toString()?.takeIf { it.isNotBlank() }

    private fun Map<*, *>.strings(key: String): List<String> =
        (this[key] as? List<*>).orEmpty().mapNotNull { it?.toString()?.takeIf(String::isNotBlank) }
}
