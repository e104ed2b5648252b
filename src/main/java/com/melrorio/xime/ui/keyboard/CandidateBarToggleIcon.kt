/*
 * Provides the icons for the candidate bar's close and collapse buttons. Both take the visuals'
 * text colour and scale with LocalCandidateSizeFactor. The close icon's accessibility description
 * depends on whether associations are shown. The toggle switches between a double and a single
 * down arrow when expanded.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CandidateBarCloseIcon(
    associationShown: Boolean,
    visuals: CandidateBarVisuals,
) {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = if (associationShown) "关闭联想" else "取消输入",
        modifier = Modifier.size((LocalCandidateSizeFactor.current * 22).dp),
        tint = visuals.textColor,
    )
}

@Composable
internal fun CandidateBarToggleIcon(
    expanded: Boolean,
    visuals: CandidateBarVisuals,
) {
    // The base size here is 24 rather than 22, so at factor 1.25 this icon is 30dp and the close
    // icon is 27.5dp.
    Icon(
        imageVector = if (expanded) Icons.Default.KeyboardDoubleArrowDown else Icons.Default.KeyboardArrowDown,
        contentDescription = if (expanded) "收起成悬浮条" else "收起键盘",
        modifier = Modifier.size((LocalCandidateSizeFactor.current * 24).dp),
        tint = visuals.textColor,
    )
}
