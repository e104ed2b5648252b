/*
 * Query state for the clipboard; counts as blank only when text and composing both are.
 */
package com.melrorio.xime.clipboard

data class ClipboardLiveQuery(
        val text: String,
        val composing: String,
        val t9: Boolean,
) {
    val isBlank: Boolean get() = text.isBlank() && composing.isBlank()
}
