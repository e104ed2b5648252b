/*
 * Pairs a list scroll state with a float animation starting at 1 and a flag.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.lazy.LazyListState

class ChoiceRowScroll(val list: LazyListState) {
    val slide: Animatable<Float, *> = Animatable(1f)
    var userPicked = false
}
