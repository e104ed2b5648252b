package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/** Runs [content] with no overscroll effect: the keyboard's lists stop at their ends without a stretch. */
@Composable
fun NoKeyboardOverscroll(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalOverscrollFactory provides null, content = content)
}
