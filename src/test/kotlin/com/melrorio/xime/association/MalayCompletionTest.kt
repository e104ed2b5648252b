/*
 * Tests reduplicated Malay words in MalayCompletion. The lookup matches prefixes in lowercase
 * against three words, and the second lookup always returns nothing.
 */
package com.melrorio.xime.association

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MalayCompletionTest {
    private val words = listOf("baru", "buku", "bukan")

    private suspend fun lookup(prefix: String) = words.filter { it.startsWith(prefix.lowercase()) }

    @Test
    fun reduplicationRepeatsTheStemInTheTypedCaseBeforeOtherWords() = runBlocking {
        // lookup("b") gives baru, buku and bukan. The repeated stem buku-buku comes first, buku is
        // not listed a second time, and the limit of 5 leaves all three.
        assertEquals(listOf("buku-buku", "buku-baru", "buku-bukan"), MalayCompletion.complete("buku-b", 5, ::lookup) { _, _ -> emptyList() })
        assertEquals(listOf("Buku-Buku"), MalayCompletion.complete("Buku-B", 1, ::lookup) { _, _ -> emptyList() })
        // A stem that is not all letters gets nothing.
        assertEquals(emptyList<String>(), MalayCompletion.complete("12-b", 5, ::lookup) { _, _ -> emptyList() })
    }
}
