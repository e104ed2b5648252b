/*
 * Stores every argument of LanguageKeyButton and renders the key when invoked, so the key can be
 * handed around as a single no-argument composable call. The arguments are forwarded unchanged and
 * in constructor order, so this order must match LanguageKeyButton's parameters.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import com.melrorio.xime.settings.ButtonLayout

class LanguageKeyButtonLambda(
    private val onClick: () -> Unit,
    private val color: Color,
    private val modifier: Modifier,
    private val label: String,
    private val painter: Painter,
    private val color1: Color,
    private val color2: Color,
    private val layout: ButtonLayout,
    private val color3: Color,
    private val color4: Color,
    private val text1: String,
    private val text2: String,
    private val text3: String,
    private val onLongPress: (KeyDescriptor) -> Unit,
    private val onDrag: (KeyDescriptor) -> Unit,
    private val onGesture: (KeyDescriptor, KeyGestureEvent) -> Unit,
    private val onStart: () -> Unit,
    private val onEnd: () -> Unit,
    private val items: List<Rime.Candidate>,
    private val onSwitch: (String) -> Unit,
    private val flag: Boolean,
    private val width: Float,
    private val height: Float,
    private val text4: String,
) {
    /**
     * Must be called from inside a composition. The values are fixed at construction, so showing
     * different values needs a new instance.
     */
    @Composable
    operator fun invoke() {
        return LanguageKeyButton(
            onClick,
            color,
            modifier,
            label,
            painter,
            color1,
            color2,
            layout,
            color3,
            color4,
            text1,
            text2,
            text3,
            onLongPress,
            onDrag,
            onGesture,
            onStart,
            onEnd,
            items,
            onSwitch,
            flag,
            width,
            height,
            text4,
        )
    }
}
