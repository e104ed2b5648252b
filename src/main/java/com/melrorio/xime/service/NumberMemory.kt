/*
 * Mutable usage store that keeps an insertion-ordered map from number text to an Entry holding a
 * use count and last-used time; two Entry objects are equal when both values match.
 */
package com.melrorio.xime.service

class NumberMemory(map: Map<String, Entry> = emptyMap()) {

    class Entry(val count: Int, val lastUsed: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Entry) return false
            if (count != other.count) return false
            if (lastUsed != other.lastUsed) return false
            return true
        }

        override fun hashCode(): kotlin.Int {
            var result = count
            result = 31 * result + lastUsed.hashCode()
            return result
        }

        override fun toString(): String {
            return "Entry(count=$count, lastUsed=$lastUsed)"
        }
    }

    /**
     * Copies the constructor map into a new mutable LinkedHashMap and keeps its iteration order.
     */
    val map = LinkedHashMap(map)
}
