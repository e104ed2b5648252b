package com.melrorio.xime.settings

import android.content.Context
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** A JSON table read from the app's asset [name] with [serializer] on first use, then kept. */
internal class AssetJsonTable<T : Any>(private val name: String, private val serializer: KSerializer<T>) {
    @Volatile
    private var cached: T? = null

    /** The table; null while the asset is missing or can't be read. */
    fun get(context: Context): T? {
        // Two threads may both parse on first use; either result is stored, and both come from the
        // same asset.
        cached?.let { return it }
        val parsed = runCatching {
            context.assets.open(name).bufferedReader().use { json.decodeFromString(serializer, it.readText()) }
        }.getOrNull()
        // Only a successful parse is cached, so a missing or broken asset is retried on every call
        // and keeps returning null.
        if (parsed != null) cached = parsed
        return parsed
    }

    private companion object {
        /**
         * Extra fields in the JSON are skipped instead of failing the decode, which would turn the
         * whole table into null.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
