/*
 * Composable dispatcher that passes both callbacks to one of two guide bodies: switch 0 shows the
 * icon settings guide content and any other value shows the cell dictionary import guide.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

class IconSettingsScreenLambda2(
    private val value: () -> Unit,
    private val second: () -> Unit,
    changed: Int,
    private val switch: Int
) {

    @Composable
    operator fun invoke() {
        when (switch) {
            0 -> {
                GuideText.IconSettingsContent(value, second)
            }
            else -> {
                CellDictionaryImportGuide(value, second)
            }
        }
    }

}
