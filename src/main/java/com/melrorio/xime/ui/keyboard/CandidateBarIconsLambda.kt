/*
 * Draws one of eight candidate-bar icons, chosen by the classId given at construction, each tinted
 * with the text color from the bar's visuals. Sizing differs by branch: some scale a base size by
 * LocalCandidateSizeFactor, some use a fixed size, and the rest keep the Icon default.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HighlightOff
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CandidateBarIconsLambda internal constructor(
    private val visuals: CandidateBarVisuals,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        // Any classId outside 0 to 6, including negatives, falls to the else branch and draws the
        // right chevron.
        when (classId) {
    0 -> {
        // Size follows the candidate size factor read from composition: a factor of 1.25 gives 24
        // × 1.25 = 30 dp.
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "收起键盘",
            modifier = Modifier.size((LocalCandidateSizeFactor.current * 24f).dp),
            tint = visuals.textColor,
        )
    }
    1 -> {
        // Fixed at 24 dp, so this icon ignores the candidate size factor.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "保存排列",
            modifier = Modifier.size(24.dp),
            tint = visuals.textColor,
        )
    }
    2 -> {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "编辑排列",
            modifier = Modifier.size(22.dp),
            tint = visuals.textColor,
        )
    }
    3 -> {
        // Scales a 22 dp base, so a factor of 0.9 gives 19.8 dp.
        Icon(
            imageVector = Icons.Default.HighlightOff,
            contentDescription = "关闭联想",
            modifier = Modifier.size((LocalCandidateSizeFactor.current * 22f).dp),
            tint = visuals.textColor,
        )
    }
    4 -> {
        // No size modifier here, so the icon keeps Icon's default size.
        Icon(
            imageVector = Icons.Default.ExpandMore,
            contentDescription = "展开候选",
            tint = visuals.textColor,
        )
    }
    5 -> {
        Icon(
            imageVector = Icons.Default.ExpandLess,
            contentDescription = "收起候选",
            tint = visuals.textColor,
        )
    }
    6 -> {
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = "上一候选",
            tint = visuals.textColor,
        )
    }
    else -> {
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = "下一候选",
            tint = visuals.textColor,
        )
    }
        }
    }
}
