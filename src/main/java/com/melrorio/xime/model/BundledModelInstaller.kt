/*
 * Stores which bundled model ids to skip, and decides whether a candidate model version can be
 * installed from files shipped in assets. packagedSource returns an installer only when every file
 * of the version matches a manifest row; otherwise it returns null.
 */
package com.melrorio.xime.model

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object BundledModelInstaller {
    internal val modelIds = setOf(
        "ochwpro",
        "paraformer-zh-en-int8",
        "sensevoice-multilingual-int8",
        "speaker-campplus-zh",
        "translate-zh-en",
        "translate-en-zh",
    )
    /**
     * Serializes skip's read-merge-write so that concurrent calls don't drop each other's ids.
     */
    private val lock = Mutex()

    suspend fun skip(context: Context, ids: Set<String>) = lock.withLock {
        val prefs = context.getSharedPreferences("bundled_models", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        val skipped = prefs.getStringSet("skipped", emptySet()) ?: emptySet()
        // commit writes synchronously, and a false result makes check throw IllegalStateException.
        check(editor.putStringSet("skipped", skipped + ids).commit())
    }

    // Candidate models whose every file is listed in the bundled manifest can be installed from assets.
    internal fun packagedSource(context: Context, info: ModelInfo, version: ModelVersion): (suspend () -> Unit)? {
        if (info.category !== ModelCategory.CANDIDATE) return null
        // A missing or unreadable manifest yields null instead of throwing.
        val manifest = runCatching {
            context.assets.open("rime-bundled-manifest.tsv").bufferedReader().use { it.readText() }
        }.getOrNull() ?: return null
        val rows = manifest.lineSequence()
            .map(::splitTsv)
            .filter(List<String>::isManifestRow)
            .toList()
        return buildList {
            version.files.forEach { file ->
                add(rows.firstOrNull {
                    // Column 3 holds the name, column 0 the hash (compared case-insensitively) and
                    // column 1 the size, where a non-numeric size never matches. The non-local
                    // return null rejects the whole version if any file lacks a row.
                    it[3] == file.name && it[0].equals(file.sha256, true) && it[1].toLongOrNull() == file.sizeBytes
                }?.let { file.name to it[2] } ?: return null)
            }
        }.let { source -> suspend { ModelManager.installLocal(context, info, version, installCallback(source, context)) } }
    }

}
