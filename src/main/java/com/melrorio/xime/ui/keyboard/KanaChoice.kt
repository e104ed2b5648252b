/*
 * Pairs a shown label with the romaji that is sent as input when the choice is picked.
 */
package com.melrorio.xime.ui.keyboard

data class KanaChoice(@JvmField val label: String, @JvmField val romaji: String)
