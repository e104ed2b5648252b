/*
 * Records distinct keys in insertion order; a repeated key is ignored and keeps its place.
 */
package com.melrorio.xime.clipboard

class PrivateClipMemory(@Suppress("UNUSED_PARAMETER") variant: Int) {
    val keys = ArrayDeque<Any>()

    // Keeps only the 16 most recent keys.
    @Synchronized
    fun remember(key: String) {
        if (keys.contains(key)) return
        keys.addLast(key); while (keys.size > 16) keys.removeFirst()
    }
}
