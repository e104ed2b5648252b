/*
 * Draws a settings section header from a Pair of strings: the first as a 20 sp title and the
 * second as a 12 sp subtitle, both in the theme's primary color, with a 4 dp spacer between them.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.invokeComposable

class KeyEffectSettingsScreenKtExternalSyntheticLambda25(
    val header: Pair<String, String>,
    val classId: Int,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        val companion = Modifier.Companion
        // Every classId draws the same header. The body runs only when shouldExecute allows it;
        // otherwise skipToGroupEnd keeps the header that was drawn before.
        val parametersChanged = (p3 and 0x11) != 16
        // flags is bit 0 of p3. For example, p3 = 16 makes parametersChanged false and flags 0,
        // while p3 = 17 makes it true and flags 1.
        val flags = 1 and p3
        // The cast throws ClassCastException if the Composer passed in is not a GapComposer.
        val composer1 = p2 as GapComposer
        if (composer1.shouldExecute(parametersChanged, flags)) invokeComposable(composer1) {
            // primary is read once, so the title and the subtitle always share the same color.
            val primary = MaterialTheme.colorScheme.primary
            Text(
                header.first, color = primary, fontSize = 20.sp,
                lineHeight = 24.sp,
            )
            Spacer(companion.height(4.dp))
            // With maxLines = 1, the subtitle stays on a single line however long header.second
            // is.
            Text(
                header.second, color = primary, fontSize = 12.sp,
                lineHeight = 16.sp, maxLines = 1,
            )
        } else {
            composer1.skipToGroupEnd()
        }
    }
}
