/*
 * Holds all seventeen arguments for CommonSymbolLandscapeContent as read-only fields, so the call
 * can be passed around as an object and replayed later by invoking it like a function inside
 * composition. The captured values are fixed at construction.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// Re-runs the landscape content with the arguments it was first composed with.
internal class CommonSymbolLandscapeContentLambda(
    private val onSymbolCommit: (String) -> Unit,
    private val row2Keys: List<String>,
    private val row3Keys: List<String>,
    private val keyBackground: Color,
    private val bubbleTextColor: Color,
    private val keyForeground: Color,
    private val isHighlighted: Boolean,
    private val cornerRadius: Float,
    private val borderWidth: Float,
    private val onKeyPress: (String) -> Unit,
    private val bubbleContent: (String, Rect) -> Unit,
    private val bubbleBorderColor: Color,
    private val isAsciiMode: Boolean,
    private val onAsciiToggle: () -> Unit,
    private val horizontalPadding: Dp?,
    private val verticalPadding: Dp?,
    private val label: String
) {
      /**
       * This can only be called from composition. Each call composes the landscape content again
       * with the same captured values.
       */
      @Composable
      operator fun invoke() {
            // The arguments are positional, so their order here must match the parameter order of
            // CommonSymbolLandscapeContent.
            CommonSymbolLandscapeContent(onSymbolCommit, row2Keys, row3Keys, keyBackground, bubbleTextColor, keyForeground, isHighlighted, cornerRadius, borderWidth, onKeyPress, bubbleContent, bubbleBorderColor, isAsciiMode, onAsciiToggle, horizontalPadding, verticalPadding, label)
      }
}
