/*
 * Builds one toolbar row in a fixed order: a keyboard button that calls onBack, then either a more
 * toggle or the caller's tool content, then the language key. The toggle flips the shared
 * moreExpanded flag, which a collapse effect can also reset, and the toggle's label follows that
 * flag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun HardwareKeyboardToolbarRow(
    textColor: Color,
    onBack: () -> Unit,
    showMore: Boolean,
    toolbarContent: @Composable () -> Unit,
    actions: KeyboardInputActions,
    language: String,
    onLanguages: () -> Unit,
    compact: Boolean,
    languageTint: Color,
    moreExpanded: MutableState<Boolean>,
) {
    HardwareToolbarAction(
        Icons.Filled.Keyboard,
        "展开屏幕键盘",
        "hardware-toolbar-keyboard",
        textColor,
        onClick = onBack,
    )
    // While showMore is true, toolbarContent is not called in this row at all, whether or not the
    // panel is expanded. The click lambda is remembered, so the same instance is reused across
    // recompositions, and it reads the flag when clicked, so it never acts on a stale value.
    if (showMore) {
        // With the compact strip the remaining tools sit behind a "more" toggle.
        HardwareToolbarAction(
            Icons.Filled.MoreHoriz,
            if (moreExpanded.value) "收起更多" else "更多",
            "hardware-toolbar-more",
            textColor,
            40.dp,
            moreExpanded.value,
            remember { { moreExpanded.value = !moreExpanded.value } },
        )
    } else {
        toolbarContent()
    }
    // The language key comes last whichever branch ran above.
    HardwareToolbarLanguageKey(
        textColor,
        actions,
        language,
        onLanguages,
        compact = compact,
        languageTint = languageTint,
    )
}
