/*
 * Reruns a clipboard read with one fewer remaining attempt and the same force flag.
 */
package com.melrorio.xime.clipboard

internal class ClipboardReadTask(
    private val manager: ClipboardManager,
    private val remaining: Int,
    private val force: Boolean,
) : Runnable {
    override fun run() {
        manager.readClipboard(remaining - 1, force)
    }
}
