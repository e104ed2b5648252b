package com.melrorio.xime.settings

/**
 * A named schema switch with its options, states and abbreviations, and an optional reset value.
 */
data class SchemaSwitch(
    val name: String,
    val options: List<String>,
    val states: List<String>,
    val abbrev: List<String>,
    val reset: Int?,
)
