/*
 * Serializable backup capability config; a missing protocols field decodes as an empty list.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.Serializable

@Serializable
data class BackupCapabilitiesConfig(
    val protocols: List<String> = emptyList(),
)
