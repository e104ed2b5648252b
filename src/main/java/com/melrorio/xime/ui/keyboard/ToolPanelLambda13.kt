/*
 * Composable content that passes its captured language list, expansion flag, colours, trailing
 * slot and toggle callback unchanged to LiveBarLanguages, adding no logic of its own.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ToolPanelLambda13(
    private val languages: List<String>,
    private val expanded: Boolean,
    private val textColor: Color,
    private val highlightColor: Color,
    private val trailing: @Composable () -> Unit,
    private val onLangToggle: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LiveBarLanguages(languages, expanded, textColor, highlightColor, trailing, onLangToggle)
    }
}
