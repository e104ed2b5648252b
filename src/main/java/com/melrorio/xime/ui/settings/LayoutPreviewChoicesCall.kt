/*
 * Captures all sixteen arguments of one GuideText.LayoutPreviewChoices call so that the composable
 * can later be invoked with no parameters, through the invoke operator.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.settings.InputLanguage

private class LayoutPreviewChoicesCall(
    private val choices: List<List<String>>,
    private val language: InputLanguage,
    private val layoutName: String,
    private val title: String,
    private val colorA: Color,
    private val colorB: Color,
    private val colorC: Color,
    private val modifier: Modifier,
    private val testTagBase: String,
    private val cardSpacing: Float,
    private val fixedHeight: Dp?,
    private val minWidth: Dp,
    private val onOther: (() -> Unit)?,
    private val selected: Set<String>,
    private val labels: Map<String, String>,
    private val onChoose: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in constructor order, so reordering fields here or
        // parameters in the target can silently swap same-typed values such as the three colors or
        // the two lambdas.
        GuideText.LayoutPreviewChoices(
            choices,
            language,
            layoutName,
            title,
            colorA,
            colorB,
            colorC,
            modifier,
            testTagBase,
            cardSpacing,
            fixedHeight,
            minWidth,
            onOther,
            selected,
            labels,
            onChoose,
        )
    }
}
