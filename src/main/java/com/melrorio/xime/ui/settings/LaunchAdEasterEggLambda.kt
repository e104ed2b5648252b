/*
 * Picks one composable by switchingId and passes it the two Boolean captures. Ids 0 to 7 call
 * settings composables, and any other id draws a directional arrow icon.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class LaunchAdEasterEggLambda(val switchingId: Int, val capture0: Boolean, val capture1: Boolean) {
        @Composable
        operator fun invoke() {
            // Different ids can give the same content: 0 and 1 both call LaunchAdEasterEgg, and 3
            // and 7 both call SpacePunctuationContent.
            when (switchingId) {
                0 -> {
                    LaunchAdEasterEgg(capture0, capture1)
                }
                1 -> {
                    LaunchAdEasterEgg(capture0, capture1)
                }
                2 -> {
                    T9SwipeActionEditor(capture0, capture1)
                }
                3 -> {
                    SpacePunctuationContent(capture0, capture1)
                }
                4 -> {
                    ClearBeforeCursorLegend(capture0, capture1)
                }
                5 -> {
                    SpacePunctuationIllustration(capture0, capture1)
                }
                6 -> {
                    ClearWhileComposingLegend(capture0, capture1)
                }
                7 -> {
                    SpacePunctuationContent(capture0, capture1)
                }
                else -> {
                    // capture0 chooses vertical over horizontal, and capture1 chooses up or left
                    // over down or right; for example, capture0 false and capture1 true gives
                    // KeyboardArrowLeft.
                    val icon = if (capture0) {
                        if (capture1) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown
                    } else {
                        if (capture1) Icons.Filled.KeyboardArrowLeft else Icons.Filled.KeyboardArrowRight
                    }
                    // The second argument is the content description, a label that follows the
                    // same two flags so it always names the arrow's direction: 上移 up, 下移 down, 左移
                    // left, 右移 right.
                    Icon(
                        icon,
                        if (capture0) {
                            if (capture1) "上移" else "下移"
                        } else {
                            if (capture1) "左移" else "右移"
                        },
                    )
                }
            }
        }
    }
