/*
 * Checks the store index parser. Version requirements are compared part by part as numbers. A
 * pre-release is compared by its numeric core, and a short version is padded with zeros. Unknown
 * index keys and missing fields do not stop a plugin index from being parsed.
 */
package com.melrorio.xime.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class XimeIndexParsingTest {
    @Test
    fun versionsCompareByNumberNotText() {
        // 108 is greater than 9 as a number, although "108" sorts before "9" as text.
        assertTrue(XimeIndexParser.isCompatible("1.15.108", ">=1.15.9"))
        assertFalse(XimeIndexParser.isCompatible("1.15.9", ">=1.15.108"))
        // A space after ">=" still parses, and 1.15.108 is below 2.
        assertFalse(XimeIndexParser.isCompatible("1.15.108", ">= 2"))
        // A pre-release counts by its numeric core; a short version is padded with zeros.
        assertTrue(XimeIndexParser.isCompatible("1.16.0-beta", ">=1.16.0"))
        assertTrue(XimeIndexParser.isCompatible("1.15", ">=1.15.0"))
        // The label drops the operator and the spaces around it.
        assertEquals("1.15.0", XimeIndexParser.minAppVersionLabel(" >= 1.15.0"))
    }

    @Test
    fun indexWithUnknownKeysAndMissingFieldsStillReads() {
        // The index has keys the parser does not know, a plugin whose newest-listed version is a
        // release candidate, and an entry with no id.
        val index = XimeIndexSource.parsePlugins(
            """
            index_version: 2
            generator: store-tool
            plugins:
              - id: a
                extra: ignored
                current_version: "1.1"
                versions:
                  - {version: "2.0-rc"}
                  - {version: "1.1", download_urls: [{url: "https://x/a.xipk", sha256: abc}]}
              - name: no id
            """.trimIndent(),
        )
        assertEquals(listOf("a", ""), index.plugins.map { it.id })
        // current_version selects 1.1, even though 2.0-rc is listed first.
        assertEquals("1.1", index.plugins[0].resolvedVersion()?.version)
        // The sha256 is read from inside the download URL entry.
        assertEquals("abc", index.plugins[0].resolvedVersion()?.downloadUrls?.single()?.sha256)
        // The entry without an id gets an empty id and no resolvable version.
        assertEquals(null, index.plugins[1].resolvedVersion())
    }
}
