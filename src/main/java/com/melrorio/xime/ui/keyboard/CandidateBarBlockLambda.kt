/*
 * Wraps keyboard composables as objects that capture their arguments and can be invoked like
 * composable lambdas. HideKeyboardButtonLambda and VoicePillMicLambda only forward their fields to
 * HideKeyboardButton and VoicePillMic. CandidateBarBlockLambda draws one selectable option card
 * for a CandidateRightKey value. The card has a header row with the label, a short description and
 * a radio mark, followed by a sample candidate bar and caption lines for that mode.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.CandidateRightKey
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.settings.CandidateBarSample
import com.melrorio.xime.ui.settings.CandidateModeCaption
import com.melrorio.xime.ui.settings.CandidateToolbarSample

/**
 * Fields are passed to HideKeyboardButton by position, and tint and tint2 share a type, so
 * swapping them would still compile but change which colour is used.
 */
private class HideKeyboardButtonLambda(
    val onClick: () -> Unit,
    val tint: androidx.compose.ui.graphics.Color,
    val selected: Boolean,
    val tint2: androidx.compose.ui.graphics.Color,
    val padding: Dp
) {
    @Composable
    operator fun invoke() {
                        HideKeyboardButton(
                            onClick,
                            tint,
                            selected,
                            tint2,
                            padding
                        )
    }
}


/**
 * Both callbacks are () -> Unit and both colours are Color, so the order of the positional
 * arguments is the only thing keeping onClick apart from secondaryAction, and tint apart from
 * tint2.
 */
private class VoicePillMicLambda(
    val selected: Boolean,
    val onClick: () -> Unit,
    val tint: androidx.compose.ui.graphics.Color,
    val tint2: androidx.compose.ui.graphics.Color,
    val secondaryAction: () -> Unit
) {
    @Composable
    operator fun invoke() {
            VoicePillMic(
                selected,
                onClick,
                tint,
                tint2,
                secondaryAction
            )
    }
}


/**
 * selected drives both the label colour (tint when selected, tint2 otherwise) and the radio mark.
 * rightKey chooses the description text and which sample and captions follow.
 */
private class CandidateBarBlockLambda(
    val rightKey: CandidateRightKey,
    val selected: Boolean,
    val tint: androidx.compose.ui.graphics.Color,
    val tint2: androidx.compose.ui.graphics.Color,
    val label: String
) {
    @Composable
    operator fun invoke() {
            // The top padding is 10dp against 12dp on the other sides. The 6dp spacing applies
            // between the header row, the sample bar and each caption.
            Column(
                modifier = Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The extra 4dp start padding insets the header slightly from the sample and
                // captions below it.
                Row(modifier = Modifier.fillMaxWidth().padding(start = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(label, style = MaterialTheme.typography.titleMedium, color = if (selected) tint else tint2, maxLines = 1)
                    // This when is an expression with no else, so adding a CandidateRightKey value
                    // requires adding a branch here before the code compiles.
                    val desc = when (rightKey) {
                        CandidateRightKey.THREE_KEY -> "适合三键导航"
                        CandidateRightKey.DISMISS -> "适合全面屏，随时收键盘"
                        CandidateRightKey.FULL_SCREEN -> "适合全面屏手势"
                    }
                    // weight(1f) gives the box all width left over after the label and radio mark.
                    // This centres the description between them and pushes the radio mark to the
                    // row's end.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        if (desc.isNotEmpty()) {
                            Text(desc, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                        }
                    }
                    // With onClick = null the radio mark only displays state, so a tap to select
                    // this option has to be handled by whatever contains this block.
                    RadioButton(selected = selected, onClick = null)
                }
                when (rightKey) {
                    CandidateRightKey.THREE_KEY -> {
                        // THREE_KEY and DISMISS pass the same icons to the sample. They differ
                        // only in the captions, where DISMISS changes the right-side text and adds
                        // a swipe caption.
                        CandidateBarSample(
                            Icons.Default.KeyboardArrowLeft,
                            Icons.Default.KeyboardArrowDown,
                            null,
                        )
                        CandidateModeCaption(
                            driver = "左边 ‹",
                            detail = "取消输入、关掉联想",
                        )
                        CandidateModeCaption(
                            driver = "右边 ▾",
                            detail = "展开更多候选",
                        )
                    }
                    CandidateRightKey.DISMISS -> {
                        CandidateBarSample(
                            Icons.Default.KeyboardArrowLeft,
                            Icons.Default.KeyboardArrowDown,
                            null,
                        )
                        CandidateModeCaption(
                            driver = "左边 ‹",
                            detail = "取消输入、关掉联想",
                        )
                        CandidateModeCaption(
                            driver = "右边 ⌄",
                            detail = "随时收起键盘",
                        )
                        CandidateModeCaption(
                            driver = "左右拉",
                            detail = "展开更多候选",
                        )
                    }
                    CandidateRightKey.FULL_SCREEN -> {
                        // FULL_SCREEN passes null as the first icon and Close as the second, and
                        // is the only mode that also shows a toolbar sample.
                        CandidateBarSample(
                            null,
                            Icons.Default.Close,
                            null,
                        )
                        CandidateToolbarSample(null)
                        CandidateModeCaption(
                            driver = "右边 ×",
                            detail = "关候选、关联想，同一处再点收键盘",
                        )
                        CandidateModeCaption(
                            driver = "左右拉",
                            detail = "展开更多候选",
                        )
                    }
                }
            }
    }
}
