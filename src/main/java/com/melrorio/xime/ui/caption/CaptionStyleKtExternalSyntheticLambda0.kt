/*
 * Wraps a size held as a raw Float and a ComposableLambda in a no-argument composable, and classId
 * picks the layout that surrounds or receives the content. Every branch except 1 converts the
 * Float to Dp before using it for padding, width or a delegated call. Branch 4 builds a second
 * instance with classId 5 and hands it to LegendKeyboardColors. That nested instance renders the
 * rounded surfaceVariant column.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.keyboard.HardwareStripPreedit
import com.melrorio.xime.ui.keyboard.ScaledCandidateBar
import com.melrorio.xime.ui.settings.LegendKeyboardColors
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial

// Several composable bodies share this class; classId selects which one runs.
class CaptionStyleKtExternalSyntheticLambda0(
    private val dp: Float,
    private val content: ComposableLambda,
    private val classId: Int,
) : @Composable () -> Unit {

    /**
     * The arguments come in reverse order and classId is fixed at 3, so invoke passes Dp(dp)
     * straight to content.
     */
    constructor(content: ComposableLambda, dp: Float) : this(dp, content, 3)

    /**
     * The third argument is dropped, and only classId is stored alongside dp and content.
     */
    constructor(dp: Float, content: ComposableLambda, ignored: Int, classId: Int) : this(dp, content, classId)

    @Composable
    override fun invoke() {

        when (classId) {
            // The container gets the current VisualStyles material treatment before the dp
            // padding, so the padding insets the content inside the styled area, with children
            // 10.dp apart.
            0 -> {
                Column(
                    modifier = Modifier
                        .visualMaterial(VisualStyles.current, 24.dp, 3)
                        .padding(Dp(dp)),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) { content.invoke(this, currentComposer, 6) }
            }

            // ScaledCandidateBar gets the raw Float, while branch 2 wraps the same value as Dp.
            1 -> ScaledCandidateBar(dp, content)
            2 -> HardwareStripPreedit(Dp(dp), content)

            3 -> {
                content.invoke(Dp(dp), currentComposer, 48)
            }

            // The nested instance shares dp and content but uses classId 5, so invoking it draws
            // the centered surfaceVariant column.
            4 -> LegendKeyboardColors(
                CaptionStyleKtExternalSyntheticLambda0(
                    dp,
                    content,
                    5,
                ),
            )

            // Padding is applied on both sides of the clip: the first dp is an outer margin and
            // the second insets content within the rounded fill. For example, dp = 8 puts the
            // content 16.dp from the outer edge. The clip comes before background, so the fill
            // gets the 6.dp corners.
            5 ->

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(Dp(dp))
                        .clip(RoundedCornerShape(6.dp))
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant, RectangleShape,
                        )
                        .padding(Dp(dp)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) { content.invoke(this, currentComposer, 6) }

            else -> Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(Dp(dp))
                    .testTag("settings-content"),
                contentAlignment = Alignment.TopStart,
            ) { content.invoke(currentComposer, 0) }
        }
    }
}
