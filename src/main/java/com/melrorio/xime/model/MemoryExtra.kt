/*
 * Holds an id, title, loss text and an optional memory size in megabytes.
 */
package com.melrorio.xime.model

data class MemoryExtra(val id: String, val title: String, val loss: String, val memoryMb: Double?)
