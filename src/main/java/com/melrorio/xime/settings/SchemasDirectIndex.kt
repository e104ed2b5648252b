package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized schema index: its format version, when it was last updated and the listed schemas.
 */
@Serializable
data class SchemasDirectIndex(
    @SerialName("index_version") val indexVersion: Int = 1,
    @SerialName("updated_at") val updatedAt: String = "",
    val schemas: List<SchemaEntry> = emptyList(),
)
