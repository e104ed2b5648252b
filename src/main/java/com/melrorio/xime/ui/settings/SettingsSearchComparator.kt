/*
 * Sorts settings-search lists with one Comparator whose mode, fixed at construction, decides how
 * both elements are cast and ranked. Each mode expects a single element type, and other types
 * throw ClassCastException.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.settings.CyimeInputDefaults
import com.melrorio.xime.settings.SchemaMeta

// 0:按 Pair 的分数降序;1:目录排在文件前;其余:内置方案排在其他方案前。
internal class SettingsSearchComparator(
    private val classId: Int,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return when (classId) {
            0 -> {
                // The arguments are swapped so higher scores come first, and compareValues ranks
                // null lowest, so null scores go last; scores 5 and 9 give compareValues(9, 5) >
                // 0, putting 9 first.
                val bScore = (b as Pair<*, *>).second as Int?
                val aScore = (a as Pair<*, *>).second as Int?
                compareValues(bScore, aScore)
            }
            // Boolean true outranks false, so directories go first, and two entries of the same
            // kind compare equal.
            1 -> {
                (b as FileEntry).isDirectory.compareTo((a as FileEntry).isDirectory)
            }
            else -> {
                val mediumZh = a as SchemaMeta
                val mediumEn = b as SchemaMeta
                // The built-in schema ids are rebuilt on every call; built-ins score 0, so 0 - 1 =
                // -1 puts them first.
                val scoreA = if (mediumZh.schemaId in CyimeInputDefaults.recommended +
                    "pinyin_14jian" +
                    CyimeInputDefaults.doublePinyin +
                    CyimeInputDefaults.shapeAndStroke +
                    "cyime_english"
                ) 0 else 1
                val scoreB = if (mediumEn.schemaId in CyimeInputDefaults.recommended +
                    "pinyin_14jian" +
                    CyimeInputDefaults.doublePinyin +
                    CyimeInputDefaults.shapeAndStroke +
                    "cyime_english"
                ) 0 else 1
                scoreA - scoreB
            }
        }
    }
}
