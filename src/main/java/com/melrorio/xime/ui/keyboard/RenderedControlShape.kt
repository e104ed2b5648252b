/*
 * Adds a semantics property that records the outline and size a control was drawn with.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

data class RenderedControlShape(
    val outline: Outline,
    val size: Size,
)

/** The outline a control was drawn with, in its semantics. */
val RenderedControlShapeKey = SemanticsPropertyKey<RenderedControlShape>("RenderedControlShape")
/**
 * Setting this inside a semantics block stores the shape under that key.
 */
var SemanticsPropertyReceiver.renderedShape by RenderedControlShapeKey
