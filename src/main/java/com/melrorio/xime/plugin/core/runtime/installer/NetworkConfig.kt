/*
 * Network hosts a manifest declares, and whether custom hosts are allowed.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.Serializable

@Serializable
data class NetworkConfig(
    val hosts: List<String> = emptyList(),
    val allowCustomHosts: Boolean = false,
)
