/*
 * Invokes the given cancel callback once; the function itself never suspends.
 */
package com.melrorio.xime.ui.keyboard

internal suspend fun keyboardResizeOverlayCancel(onCancel: () -> Unit) {
    onCancel()
}
