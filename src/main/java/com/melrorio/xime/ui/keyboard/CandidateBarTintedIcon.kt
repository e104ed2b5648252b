/*
 * Provides two tinted icons for the candidate bar, with the colour chosen by the caller. One is a
 * toolbar mark scaled by LocalCandidateSizeFactor, for example 33dp at factor 1.5. The other is a
 * close icon fixed at 20dp.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.melrorio.xime.R

@Composable
internal fun CandidateBarTintedIcon(
    tint: Color,
) {
    Icon(
        painter = painterResource(R.drawable.cyime_toolbar_mark),
        contentDescription = "展开菜单",
        modifier = Modifier.size((LocalCandidateSizeFactor.current * 22f).dp),
        tint = tint,
    )
}

@Composable
internal fun CandidateBarDismissIcon(
    tint: Color,
) {
    // The size does not follow LocalCandidateSizeFactor, so this icon stays at 20dp at every
    // candidate size.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        modifier = Modifier.size(20.dp),
        tint = tint,
    )
}
