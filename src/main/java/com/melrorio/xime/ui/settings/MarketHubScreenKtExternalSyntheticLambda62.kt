/*
 * Draws one of two composable bodies tied to a download error that may be null, picked by classId.
 * Branch 0 shows the error message in bodySmall with the theme's error color. Any other branch
 * shows a button label whose fixed text depends only on whether the error is null. Each branch
 * runs only when shouldExecute allows it, and otherwise skips to its group end.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.GapComposer
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.ui.i18n.UiTextKt

/** Composable bodies for a model download error; [classId] selects which one runs. */
class MarketHubScreenKtExternalSyntheticLambda62(private val error: ModelDownloadState.Error?, private val classId: Int) :
    Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        val flags = changed as Int
        val gapComposer = composer as GapComposer
        when (classId) {
            0 -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Branch 0 needs a non-null error; a null error here throws a
                    // NullPointerException instead of drawing nothing.
                    val message = error!!.message
                    val bodySmall = (gapComposer.consume(LocalTypography) as Typography).bodySmall
                    UiTextKt.Text__4IGK_g(message, null,
                            (gapComposer.consume(LocalColorScheme) as ColorScheme).error.value.toLong(), 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, gapComposer, 0, 0, 65530)
                } else {
                    // Skipping leaves the text emitted on the earlier composition in place.
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                if (gapComposer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Button label: retry after an error, otherwise download
                    UiTextKt.Text__4IGK_g(if (error != null) "\u91cd\u8bd5" else "\u4e0b\u8f7d", null, 0L, 0L, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer, 0, 0, 131070)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
