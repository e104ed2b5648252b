package com.melrorio.xime.settings

import android.content.Context
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The store's own bases: raw GitHub, two jsDelivr fronts and the ModelScope mirror. */
val CYIME_STORE_BASE_URLS: List<String> = StoreMirrors.ownStorePrefixes

/**
 * The app's configuration as the user set it in `rime/xime.custom.yaml`.
 * (Smallest form, written by the plugins/models part for the store index only.)
 */
object KeysConfigHelper {
    @Serializable
    private class IndexSections(
        @SerialName("xime_index") val ximeIndex: XimeIndexConfig? = null,
        @SerialName("store_index") val storeIndex: XimeIndexConfig? = null,
    )

    private val yaml = Yaml(configuration = YamlConfiguration(strictMode = false))

    /** The store index bases: `store_index`, else the older `xime_index`, else the store's own. */
    fun loadXimeIndexConfig(context: Context): XimeIndexConfig {
        val file = File(File(context.filesDir, "rime"), "xime.custom.yaml")
        val sections = file.takeIf { it.isFile }
            ?.let { runCatching { yaml.decodeFromString(IndexSections.serializer(), it.readText()) }.getOrNull() }
        return sections?.storeIndex ?: sections?.ximeIndex ?: XimeIndexConfig()
    }
}
