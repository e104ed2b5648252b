package com.melrorio.xime.ui.menubar

import androidx.camera.core.ImageReaderProxys
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import androidx.compose.material3.Text

/**
 * Leading content for the failure notice. Kinds 0 and 1 draw the same 18dp close icon and differ
 * only in contentDescription. Any other kind shows a medium-weight label in the primary colour.
 */
class ClipboardImageFailureContentBlock(
    val scheme: ColorScheme,
    val kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, `$changed`: Int) {
        val composer1 = composer as GapComposer
        // With no parameters, only the force bit and the unchanged bit matter. The body runs
        // unless the call reports unchanged and is not forced.
        if (composer1.shouldExecute(`$changed` and 1, (`$changed` and 3) != 2)) {
            when (kind) {
                0 -> {
                    Icon(
                        imageVector = ImageReaderProxys.getClose(),
                        contentDescription = "\u4e0d\u663e\u793a\u6700\u8fd1\u622a\u56fe",
                        modifier = Modifier.size(18.dp),
                        tint = scheme.onSurfaceVariant,
                    )
                }

                1 -> {
                    Icon(
                        imageVector = ImageReaderProxys.getClose(),
                        contentDescription = "\u5173\u95ed\u56fe\u7247\u63d0\u793a",
                        modifier = Modifier.size(18.dp),
                        tint = scheme.onSurfaceVariant,
                    )
                }

                else -> {
                    Text(
                        text = "\u5f53\u524d",
                        fontWeight = FontWeight.Medium,
                        color = scheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        } else {
            composer1.skipToGroupEnd()
        }
    }
}
