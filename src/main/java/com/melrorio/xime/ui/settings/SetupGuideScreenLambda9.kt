/*
 * Draws one of two fixed pieces of setup content, picked by kind and coloured from the given
 * ColorScheme. Kind 0 draws a 22 dp check icon tinted onPrimary. Any other kind, negatives
 * included, draws a 13 sp warning text in the error colour, tagged "clipboard-full" so UI tests
 * can find it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

class SetupGuideScreenLambda9(
    private val scheme: ColorScheme,
    private val kind: Int,
) {

    // Kind 0 is drawn inside an animated visibility block, any other kind inside a
    // lazy staggered grid item; the scope itself is not used.
    @Composable
    operator fun invoke(scope: Any?) {
        when (kind) {
            0 -> {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services pass over it.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = scheme.onPrimary,
                )
            }
            else -> {
                // The text uses the app's own Text composable from the i18n package, not the
                // material3 one, and is padded 4 dp horizontally and 6 dp vertically.
                Text(
                    text = "固定和分组的记录占满了剪贴板，新复制的内容存不下。删掉一些后恢复。",
                    modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 6.dp)
                        .testTag("clipboard-full"),
                    color = scheme.error,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
