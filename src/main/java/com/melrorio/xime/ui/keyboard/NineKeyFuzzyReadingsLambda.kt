/*
 * Runs as a suspending function value, with classId choosing the job. For 0, it pairs the optional
 * scheme with the fuzzy spelling set from SpellingPatches, or returns null when there is neither a
 * scheme nor any fuzzy rules. Any other classId validates a custom scheme, stores it and its
 * schema file under a lock, and rolls the file back on failure. It then enables the schema and
 * records a pending layout change in preferences.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.NineKeyFuzzyReadings
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Background work shared by two callers:
 * classId 0 builds the nine-key fuzzy readings for [scheme],
 * any other classId saves [scheme] as a custom double pinyin scheme and returns every known scheme.
 */
internal class NineKeyFuzzyReadingsLambda(
    val context: Context,
    val scheme: DoublePinyinScheme?,
    val classId: Int
) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope argument is unused. The result is a NineKeyFuzzyReadings or null for classId 0,
     * and the built-in plus saved schemes otherwise.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (classId) {
            0 -> {
                val baseFuzzy = SpellingPatches.fuzzy(context)

                return if (scheme != null) {
                    // The preference defaults to true, so a scheme gets the base fuzzy set unless
                    // that setting was turned off. When it is off, the readings carry an empty
                    // set.
                    NineKeyFuzzyReadings(
                        scheme,
                        if (SettingsPreferences.getPrefsPublic(context)
                                .getBoolean("fuzzy_pinyin_double_pinyin", true)
                        ) {
                            baseFuzzy
                        } else {
                            emptySet()
                        }
                    )
                } else {
                    // Without a scheme, an empty fuzzy set leaves nothing to build, so null is
                    // returned rather than empty readings.
                    if (baseFuzzy.isNotEmpty()) {
                        NineKeyFuzzyReadings(
                            null,
                            baseFuzzy
                        )
                    } else {
                        null
                    }
                }
            }
            else -> {
                // A null scheme throws here. A failed require throws IllegalArgumentException with
                // the first reported problem, or the fixed fallback text.
                val scheme = scheme!!
                require(scheme.valid() && DoublePinyinSchemes.isCustom(scheme.id)) {
                    scheme.problems().firstOrNull() ?: "\u65b9\u6848\u65e0\u6548"
                }
                synchronized(DoublePinyinSchemes) {
                    val saved = DoublePinyinSchemes.load(context)
                    // Names must stay unique across built-in and custom schemes.
                    for (other in DoublePinyinScheme.ALL_BUILTINS + saved) {
                        // Skipping the same id lets a scheme be re-saved under its unchanged name.
                        // The comparison uses the trimmed name.
                        if (other.id != scheme.id && other.name == scheme.name.trim()) {
                            throw IllegalArgumentException("\u5df2\u6709\u540c\u540d\u65b9\u6848")
                        }
                    }
                    // An existing entry is replaced in place, keeping its order, and a new one is
                    // appended.
                    val updated = if (saved.any { it.id == scheme.id }) {
                        saved.map { if (it.id == scheme.id) scheme else it }
                    } else {
                        saved + scheme
                    }
                    val rimeDir = SchemaManager.getRimeDir(context)
                    val file = File(rimeDir, scheme.id + ".schema.yaml")
                    // This is null when no schema file existed yet.
                    val previous = file.takeIf { it.isFile }?.readText(Charsets.UTF_8)
                    try {
                        // The cache is updated only after both the file write and persist succeed.
                        DoublePinyinSchemes.writeSchema(rimeDir, scheme, DoublePinyinSchemes.mergedLayouts(context))
                        DoublePinyinSchemes.persist(context, updated)
                        DoublePinyinSchemes.cached = updated
                    } catch (e: Exception) {
                        // Roll the schema file back to its state before the failed write.
                        if (previous == null) {
                            file.delete()
                        } else {
                            DoublePinyinSchemes.writeAtomically(file, previous)
                        }
                        throw e
                    }
                }
                // This runs only after a successful save. distinct keeps the id listed once.
                SchemaManager.setEnabledSchemas(
                    context,
                    (SchemaManager.getEnabledSchemas(context) + scheme.id).distinct()
                )
                // The timestamp gives each save a new revision value even when the status text
                // repeats.
                SettingsPreferences.getPrefsPublic(context).edit()
                    .putString("custom_keyboard_layout_status", "\u7b49\u5f85\u5e94\u7528\u53cc\u62fc\u65b9\u6848")
                    .putLong("custom_keyboard_layout_revision", System.currentTimeMillis())
                    .apply()
                // This reloads the schemes from storage instead of returning the list built above.
                return DoublePinyinScheme.ALL_BUILTINS + DoublePinyinSchemes.load(context)
            }
        }
    }
}
