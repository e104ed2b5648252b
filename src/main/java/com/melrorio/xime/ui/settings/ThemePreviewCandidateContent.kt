/*
 * Wraps PreviewCandidate's arguments so it can run later as a (Composer?, Int) -> Unit callback.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

private class ThemePreviewCandidateContent(
    private val text: String,
    private val enabled: Boolean,
    private val color1: Long,
    private val color2: Long,
    private val color3: Long,
    private val index: Int,
    private val changed: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(composer: Composer?, flags: Int) {
        // Ignores flags and passes the captured changed value, with bit 1 set, through
        // updateChangedFlags.
        PreviewCandidate(text, enabled, color1, color2, color3, index, composer, updateChangedFlags(changed or 1))
    }
}
