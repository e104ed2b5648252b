/*
 * Declares a semantics key named RenderedControlShape; when values merge, it keeps the parent
 * value if non-null, else the child's.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.semantics.SemanticsPropertyKey;

public abstract class LayoutShapeKt {
    public static final SemanticsPropertyKey ControlShape = new SemanticsPropertyKey("RenderedControlShape", (parent, child) -> parent != null ? parent : child);
}
