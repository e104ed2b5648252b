/*
 * Turns a fuzzy pinyin choice into a speller/algebra patch in a schema's .custom.yaml. The
 * schema's own algebra follows the added rules, and the user's other patch lines are kept. A real
 * change marks deployment as not done and raises the revision counter. A repeat apply with nothing
 * new raises nothing. Clearing every fuzzy and typo option removes the algebra patch.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fuzzy pinyin and typo rules land in the managed block of each schema's .custom.yaml, user lines kept. */
@RunWith(RobolectricTestRunner::class)
class SpellingPatchesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun fuzzyChoiceIsWrittenBeforeTheSchemaAlgebraAndRemovedWhenCleared() {
        val rime = SchemaManager.getRimeDir(context).apply { mkdirs() }
        // The schema has a single algebra rule of its own, which should end up after the managed
        // rules.
        File(rime, "rime_ice.schema.yaml").writeText(
            "schema:\n  schema_id: rime_ice\nspeller:\n  algebra:\n    - erase/^xx$/\n",
        )
        val custom = File(rime, "rime_ice.custom.yaml")
        // This user patch must survive every apply.
        custom.writeText("patch:\n  \"menu/page_size\": 7\n")
        SpellingPatches.setFuzzy(context, SpellingPatches.Fuzzy.Z, true)

        SpellingPatches.apply(context)

        val text = custom.readText()
        val algebra = SpellingPatches.stringListAt(text, "patch", "speller/algebra")!!
        // The penalized rules of the Z choice come first in the merged algebra. The schema's own
        // rule comes last, with at least one fuzz/ rule in between.
        assertEquals(SpellingPatches.Fuzzy.Z.penalized, algebra.take(2))
        assertEquals("erase/^xx$/", algebra.last())
        assertTrue(algebra.any { it.startsWith("fuzz/") })
        assertTrue("\"menu/page_size\": 7" in text)
        // A real change marks deployment as not done and sets the revision counter to 1.
        assertFalse(SettingsPreferences.getPrefsPublic(context).getBoolean("deployment_done", true))
        assertEquals(1L, SettingsPreferences.getPrefsPublic(context).getLong("spelling_patches_revision", 0))

        // Nothing changed: the file stays and the revision is not raised.
        SpellingPatches.apply(context)
        assertEquals(1L, SettingsPreferences.getPrefsPublic(context).getLong("spelling_patches_revision", 0))

        SpellingPatches.setFuzzy(context, SpellingPatches.Fuzzy.Z, false)
        // Every typo option is switched off as well, so that no managed rule remains.
        for (typo in SpellingPatches.Typo.entries) {
            SettingsPreferences.getPrefsPublic(context).edit().putBoolean(typo.key, false).apply()
        }
        SpellingPatches.apply(context)
        // With nothing left to add, the speller/algebra patch is removed from the file.
        assertFalse("speller/algebra" in custom.readText())
    }
}
