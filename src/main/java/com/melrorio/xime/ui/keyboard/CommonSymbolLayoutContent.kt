/*
 * Lays out the common symbol panel. An outer Box records its root bounds, draws the key gap light
 * layer and the swipe bubble overlay, and places a Column on top. The Column stacks an optional
 * fixed symbol strip above a weighted area that shows either landscape content (when showPreview
 * is true) or portrait content. The overlay and the bubble callback both read boundsState: the
 * overlay uses its width, and the callback uses its top-left corner.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.util.FileLogger

@Composable
fun CommonSymbolLayoutContent(
    modifier: Modifier,
    bounds: LiveBounds,
    useRowLayout: Boolean,
    showPreview: Boolean,
    boundsState: MutableState<Rect>,
    gapField: KeyGapLightField,
    swipeBubbleController: SwipeBubbleController,
    bubbleBackground: Color,
    bubbleTextColor: Color,
    bubbleBorderColor: Color,
    onSymbolCommit: (String) -> Unit,
    keyBackground: Color,
    keyForeground: Color,
    isHighlighted: Boolean,
    cornerRadius: Float,
    borderWidth: Float,
    onKeyPress: (String) -> Unit,
    localAsciiModeState: MutableState<Boolean>,
    isAsciiMode: Boolean,
    horizontalPadding: Dp?,
    verticalPadding: Dp?,
    label: String
) {
    // This writes the panel's root-space rectangle into boundsState whenever the layout is
    // positioned. The overlay width and the bubble offset both depend on this value.
    val onPositioned: (LayoutCoordinates) -> Unit = remember(bounds) {
        { coords ->
            boundsState.value = coords.boundsInRoot()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .onGloballyPositioned(onPositioned)
            .padding(bottom = 0.dp)
    ) {
        // Box draws its children in order, so the gap light layer and the bubble overlay paint
        // under the Column declared after them.
        KeyGapLightLayer(gapField, Modifier.matchParentSize())

        KeyboardSwipeBubbleOverlay(
            swipeBubbleController,
            bubbleBackground,
            bubbleTextColor,
            bubbleBorderColor,
            boundsState.value.width
        )

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // The strip appears only when the preferences return symbols for the COMMON target.
            val symbols = LocalKeyboardInputPreferences.current.symbolsFor(SideSymbolTarget.COMMON)
            if (symbols != null) {
                // The commit action falls back in order: exact-text commit, then plain text
                // commit, then the onSymbolCommit parameter.
                val symbolCommit = LocalKeyboardInputActions.current.onCommitExactText
                    ?: LocalKeyboardInputActions.current.onCommitText
                FixedSymbolStrip(symbols, symbolCommit ?: onSymbolCommit)
            }

            // A weight of 1 gives the key area all the height the strip leaves free.
            Box(modifier = Modifier.weight(1f)) {
                if (showPreview) {
                    val row2KeysState = row2Keys
                    val row3KeysState = row3Keys
                    // Key bounds arrive in root coordinates and are shifted into panel-local
                    // coordinates. For example, a key at root (100, 500) inside a panel whose
                    // top-left is (0, 400) shows its bubble at (100, 100).
                    val bubbleContent: (String, Rect) -> Unit = remember(bounds, swipeBubbleController) {
                        { key, keyBounds ->
                            swipeBubbleController.show(key, keyBounds.translate(-boundsState.value.topLeft))
                        }
                    }
                    // Reading the state during composition makes the landscape content recompose
                    // when the toggle flips it. That local value is passed on instead of the
                    // isAsciiMode parameter.
                    val state = localAsciiModeState.value
                    // The toggle flips the local ASCII flag first and then commits "ime_switch"
                    // through onSymbolCommit.
                    val toggle = remember(localAsciiModeState, isAsciiMode, onSymbolCommit) {
                        {
                            FileLogger.i("XimeKeyboard", "panel En key tapped (landscape): localAsciiMode=${localAsciiModeState.value} -> ${!localAsciiModeState.value}, uiAscii=$isAsciiMode")
                            localAsciiModeState.value = !localAsciiModeState.value
                            onSymbolCommit("ime_switch")
                        }
                    }

                    CommonSymbolLandscapeContent(
                        onSymbolCommit,
                        row2KeysState,
                        row3KeysState,
                        keyBackground,
                        bubbleTextColor,
                        keyForeground,
                        isHighlighted,
                        cornerRadius,
                        borderWidth,
                        onKeyPress,
                        bubbleContent,
                        bubbleBorderColor,
                        state,
                        toggle,
                        horizontalPadding,
                        verticalPadding,
                        label
                    )
                } else {
                    // Missing padding defaults to 2.dp on each axis. Portrait content receives the
                    // padding through this composition local, while landscape content gets it as
                    // arguments.
                    CompositionLocalProvider(LocalKeyVisualPadding provides PaddingValues(horizontal = horizontalPadding ?: 2.dp, vertical = verticalPadding ?: 2.dp)) {
                        CommonSymbolPortraitContent(onSymbolCommit, keyBackground, bubbleTextColor, onKeyPress, isHighlighted, cornerRadius, borderWidth, localAsciiModeState, keyForeground, bubbleBorderColor, bounds, swipeBubbleController, isAsciiMode, label, boundsState)
                    }
                }
            }
        }
    }
}
