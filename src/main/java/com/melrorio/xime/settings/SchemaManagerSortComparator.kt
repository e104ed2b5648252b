/*
 * Packs many unrelated orderings into one Comparator type: the constructor argument picks a
 * branch, and each branch casts both arguments to the type it expects, so an instance must only
 * sort that type or compare throws ClassCastException.
 */
package com.melrorio.xime.settings

import java.io.File

/** Comparator whose ordering is selected by [classId]. */
class SchemaManagerSortComparator(private val classId: Int) : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        // Ids 0 to 12 are matched explicitly; any other id falls to the else branch, which orders
        // pairs by their Long second in descending order.
        return when (classId) {
            6 -> (left as String).length.compareTo((right as String).length)
            // compareValues puts a null key before any non-null one, so pairs whose first is null
            // sort to the front.
            1 -> compareValues((left as kotlin.Pair<*, *>).first as String?, (right as kotlin.Pair<*, *>).first as String?)
            0 -> {
                compareValues((left as SchemaMeta).name, (right as SchemaMeta).name)
            }
            // Passing right before left reverses the order, so the most recently modified files
            // come first.
            2 -> {
                (right as File).lastModified().compareTo((left as File).lastModified())
            }
            7 -> {
                compareValues((left as File).name, (right as File).name)
            }
            3 -> {
                compareValues((left as kotlin.Pair<*, *>).first as Int?, (right as kotlin.Pair<*, *>).first as Int?)
            }
            // Comparing right before left makes this descending by map value; branch 5 uses the
            // same ordering.
            4 -> {
                compareValues((right as Map.Entry<*, *>).value as Comparable<*>?, (left as Map.Entry<*, *>).value as Comparable<*>?)
            }
            5 -> {
                compareValues((right as Map.Entry<*, *>).value as Comparable<*>?, (left as Map.Entry<*, *>).value as Comparable<*>?)
            }
            9 -> {
                (left as NineKeyFuzzyReadings.Reading).near.compareTo((right as NineKeyFuzzyReadings.Reading).near)
            }
            12 -> {
                (left as SchemaManifestManager.MarketPackageInfo).displayName.compareTo((right as SchemaManifestManager.MarketPackageInfo).displayName)
            }
            10 -> {
                (left as PerformanceCosts.DictionaryPoint).words.compareTo((right as PerformanceCosts.DictionaryPoint).words)
            }
            // Descending by keyMs; a null keyMs counts as 0.0, so it sorts together with zero-cost
            // entries at the end.
            11 -> {
                (((right as kotlin.Pair<*, *>).second as PerformanceCosts.Cost).keyMs ?: 0.0)
                    .compareTo(((left as kotlin.Pair<*, *>).second as PerformanceCosts.Cost).keyMs ?: 0.0)
            }
            8 -> {
                CustomKeyboardLayouts.isCustom((left as SchemaInfo).schemaId).compareTo(
                    CustomKeyboardLayouts.isCustom((right as SchemaInfo).schemaId)
                )
            }
            else -> compareValues<Long>((right as kotlin.Pair<*, *>).second as Long?, (left as kotlin.Pair<*, *>).second as Long?)
        }
    }
}
