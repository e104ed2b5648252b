package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The background of a panel drawn over the keys (the schema list, the edit pad's card): [color]. */
fun Modifier.keyboardPanelBackground(color: Color): Modifier = background(color)
