/*
 * Bundles the setup answers with the items to keep, remove, note and turn off, plus voice, T9 and
 * input settings; downloadBytes totals the bytes of the matching kept items.
 */
package com.melrorio.xime.model

data class SetupPlan(
    val answers: SetupAnswers,
    val sttEnabled: Boolean,
    val voiceMode: String?,
    val t9Model: String?,
    val keep: ArrayList<SetupItem>,
    val remove: ArrayList<SetupItem>,
    val notes: ArrayList<SetupItem>,
    val input: InputPlan,
    val voiceIdleMinutes: Int?,
    val turnOff: List<SetupItem>,
) {
    // Items with source 3 are the ones that need downloading.
    val downloadBytes: Long
        get() = keep.filter { it.source == 3 }.sumOf { it.bytes }
}
