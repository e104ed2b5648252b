/*
 * Holds four callbacks and passes them, in the same order, to one of two composables: classId 0
 * draws the storage-space screen, and any other value draws the handwriting settings content.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

class StorageSpaceScreenLambda1(
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: () -> Unit,
    unused: Int,
    val classId: Int
) {
    @Composable
    fun invoke() {
        when (classId) {
            0 -> PluginEntries.StorageSpaceScreen(onFirst, onSecond, onThird, onFourth)
            else -> GuideText.HandwritingSettingsContent(onFirst, onSecond, onThird, onFourth)
        }
    }
}
