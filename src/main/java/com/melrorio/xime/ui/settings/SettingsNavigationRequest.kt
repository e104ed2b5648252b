/*
 * Immutable value pairing a route string with an integer id.
 */
package com.melrorio.xime.ui.settings

data class SettingsNavigationRequest(
    val route: String,
    val id: Int,
)
