package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import coil.util._Bitmaps
import com.melrorio.xime.ui.i18n.UiTextKt

/**
 * Draws a section header. header.first appears as a 20 sp title, followed by a 4-unit spacer, then
 * header.second as a 12 sp line. Both texts use the color scheme's primary color.
 */
class KeyEffectSettingsScreenKtExternalSyntheticLambda25(
    val header: Pair<String, String>,
    val classId: Int,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        val companion = Modifier.Companion
        when (classId) {
            0 -> {
                // The body runs only when shouldExecute allows it. Otherwise skipToGroupEnd keeps
                // the header that was drawn before.
                val parametersChanged = (p3 and 0x11) != 16
                val flags = 1 and p3
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(flags, parametersChanged)) {
                    val primary = composer1.consume(ColorSchemeKt.LocalColorScheme).primary
                    UiTextKt.Text__4IGK_g(
                        header.first, null, primary, _Bitmaps.getSp(20), null, null, 0L,
                        null, null, _Bitmaps.getSp(24), 0, false, 0, 0, null, null, composer1, 3072, 6, 130034,
                    )
                    OffsetKt.Spacer(composer1, SizeKt.height_3ABfNKs(companion, 4.0f))
                    UiTextKt.Text__4IGK_g(
                        header.second, null, primary, _Bitmaps.getSp(12), null, null, 0L,
                        null, null, _Bitmaps.getSp(16), 0, false, 1, 0, null, null, composer1, 3072, 3078, 121842,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
            }
            else -> {
                // This branch draws exactly the same header as classId 0.
                val parametersChanged = (p3 and 0x11) != 16
                val flags = 1 and p3
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(flags, parametersChanged)) {
                    val primary = composer1.consume(ColorSchemeKt.LocalColorScheme).primary
                    UiTextKt.Text__4IGK_g(
                        header.first, null, primary, _Bitmaps.getSp(20), null, null, 0L,
                        null, null, _Bitmaps.getSp(24), 0, false, 0, 0, null, null, composer1, 3072, 6, 130034,
                    )
                    OffsetKt.Spacer(composer1, SizeKt.height_3ABfNKs(companion, 4.0f))
                    UiTextKt.Text__4IGK_g(
                        header.second, null, primary, _Bitmaps.getSp(12), null, null, 0L,
                        null, null, _Bitmaps.getSp(16), 0, false, 1, 0, null, null, composer1, 3072, 3078, 121842,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
            }
        }
    }
}
