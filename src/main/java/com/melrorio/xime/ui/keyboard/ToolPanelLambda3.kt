/*
 * Composable content that calls ToolPanelBar with all seventeen captured values, so the whole bar
 * can be passed around as a composable that takes no arguments. Every value goes by position, so
 * the field order must match ToolPanelBar's parameters. Swapping two values of the same type, such
 * as the three colours or the () -> Unit callbacks, would still compile but would wire them to the
 * wrong places.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class ToolPanelLambda3(
    private val label: String,
    private val activeLanguage: String,
    private val compact: Boolean,
    private val capsLocked: Boolean,
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val accentColor: Color,
    private val onTap: () -> Unit,
    private val onLongPress: () -> Unit,
    private val onToolSelect: (ToolMode) -> Unit,
    private val onLangSelect: (String) -> Unit,
    private val modifier: Modifier,
    private val availableLanguages: List<String>,
    private val lockEnabled: Boolean,
    private val lockContent: @Composable () -> Unit,
    private val onLockTap: () -> Unit,
    private val fontScale: Float?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ToolPanelBar(
            label, activeLanguage, compact, capsLocked, backgroundColor, contentColor, accentColor,
            onTap, onLongPress, onToolSelect, onLangSelect, modifier, availableLanguages, lockEnabled, lockContent, onLockTap, fontScale,
        )
    }
}
