/*
 * Holds one schema's descriptive fields as a serializable record; every property has a default, so
 * JSON missing any key still decodes.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SchemaEntry(
    @SerialName("schema_id") val schemaId: String = "",
    val name: String = "",
    val version: String = "",
    val description: String? = null,
    val language: String? = null,
    @SerialName("input_scheme") val inputScheme: String? = null
)
