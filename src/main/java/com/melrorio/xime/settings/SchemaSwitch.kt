package com.melrorio.xime.settings

/**
 * A named schema switch with its options, states and abbreviations, an optional reset value, and
 * the index of the state it is in.
 */
data class SchemaSwitch(
    val name: String,
    val options: List<String>,
    val states: List<String>,
    val abbrev: List<String>,
    val reset: Int?,
    val currentIndex: Int = 0,
)
