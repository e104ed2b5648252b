package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Re-runs CaptionButton with the captured arguments.
class CaptionStyleKtExternalSyntheticLambda5(
    private val text: String,
    private val modifier: Modifier,
    private val icon: ImageVector?,
    private val variant: Int,
    private val size: Float,
    private val fontSize: TextUnit,
    private val maxLines: Int,
    private val vertical: Boolean,
    private val onClick: () -> Unit,
    changed: Int,
    defaults: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // size is a raw Float and is wrapped as Dp here, and variant picks the tone by its order. changed and defaults are accepted but not
        // passed on, so every captured argument is forwarded as stored.
        CaptionButton(
            text,
            modifier,
            icon,
            CaptionButtonTone.entries[variant],
            Dp(size),
            fontSize,
            maxLines,
            vertical,
            onClick,
        )
    }
}
