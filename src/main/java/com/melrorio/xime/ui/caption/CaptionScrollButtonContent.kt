/*
 * Draws a button labelled 回到最新 in the Danger tone, whose click adds one to a shared counter. kind
 * picks the icon: a down arrow for 0 and an auto-mirrored right arrow otherwise. The same kind,
 * folded to 0 or 1, is handed to the click callback. invoke passes the scope, the composer and the
 * changed flags to the stored composable body.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector

class CaptionScrollButtonContent(
    val state: MutableIntState,
    val kind: Int
) : (Any?, Any?, Any?) -> Any? {
    // Compose compiles this body to a function taking the receiver, the Composer and the changed flags.
    private val content: @Composable (Any?) -> Unit = {
            val imageVector: ImageVector = when (kind) {
                0 -> Icons.Filled.KeyboardArrowDown
                else -> Icons.AutoMirrored.Filled.KeyboardArrowRight
            }
            val onClick = remember {
                CaptionCounterIncrement(state, if (kind == 0) 0 else 1)
            }
            CaptionButton("回到最新", icon = imageVector, tone = CaptionButtonTone.Danger, onClick = onClick)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        ((content as Any) as (Any?, Composer, Int) -> Unit)(scope, composer as Composer, changed as Int)
        return Unit
    }
}
