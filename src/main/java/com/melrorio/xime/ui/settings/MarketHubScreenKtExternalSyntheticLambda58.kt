/*
 * Draws one of two composable bodies for a single model entry, picked by classId. Branch 0 shows
 * the model description in the theme's bodyMedium style and onSurfaceVariant color. Any other
 * value shows a metadata row with a fixed label and the model size. Both branches read the same
 * invoke flags and skip to the group end when the composer allows it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.GapComposer
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.i18n.invokeComposable

/** Composable item bodies for a model entry; [classId] selects which one runs. */
class MarketHubScreenKtExternalSyntheticLambda58(private val info: ModelInfo, private val classId: Int) :
    Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        val flags = changed as Int
        val gapComposer = composer as GapComposer
        when (classId) {
            0 -> {
                // Example: flags 16 give 16 and 0x11 = 16, so the first argument is false and the
                // composer may skip. Flags 0 or 17 give true. Bit 0 of the flags is passed on as
                // the second argument.
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val description = info.description
                    val bodyMedium = (gapComposer.consume(LocalTypography) as Typography).bodyMedium
                    UiTextKt.Text__4IGK_g(description, null,
                            (gapComposer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant.value.toLong(), 0L,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, gapComposer, 0, 0,
                            65530)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    invokeComposable(gapComposer) { GuideText.DetailMetaRow("\u5927\u5c0f", info.size) }
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
