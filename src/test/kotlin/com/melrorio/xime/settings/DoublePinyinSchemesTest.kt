/*
 * Saves a user double pinyin scheme and reads it back through load(). It then checks that ids with
 * a _t9 suffix or a layout-id suffix resolve to the base scheme. It also checks the circled-letter
 * helper of ImportManager.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User double pinyin schemes: stored in custom-double-pinyin.json, found through their variants. */
@RunWith(RobolectricTestRunner::class)
class DoublePinyinSchemesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun savedSchemesComeBackAndTheirVariantsResolveToThem() {
        // The id is the custom prefix followed by 32 hex characters.
        val id = "custom_shuangpin_" + "0123456789abcdef".repeat(2)
        val scheme = DoublePinyinScheme(
            id, "我的双拼", mapOf("zh" to 'v'), mapOf("iang" to 'l', "ong" to ';'), mapOf("a" to "aa"),
            plainInitials = mapOf('p' to 'h'), ownLayout = null,
        )
        DoublePinyinSchemes.persist(context, listOf(scheme))
        // With the cache cleared, find() returns null, so it reads only the cache. load() reads
        // the file again and fills the cache for the lookups below.
        DoublePinyinSchemes.cached = null
        assertNull(DoublePinyinSchemes.find(id))
        assertEquals(listOf(scheme), DoublePinyinSchemes.load(context))

        val layoutId = "custom_pinyin_" + "fedcba9876543210".repeat(2)
        // Both the "_t9" variant and the "_<layout id>" variant of the id resolve to the stored
        // scheme.
        assertEquals(scheme, DoublePinyinSchemes.find("${id}_t9"))
        assertEquals(scheme, DoublePinyinSchemes.find("${id}_$layoutId"))
        assertTrue(DoublePinyinSchemes.isT9("${id}_t9"))
        // A _t9 suffix on a built-in schema id is not counted as a T9 variant.
        assertFalse(DoublePinyinSchemes.isT9("luna_pinyin_t9"))
        assertTrue(DoublePinyinSchemes.isCustom(id))
        // 'a' maps to circled capital A, and ';' maps to circled digit zero.
        assertEquals('\u24b6', ImportManager.upperCircled('a'))
        assertEquals("\u24ea", ImportManager.upperCircled(';').toString())
    }
}
