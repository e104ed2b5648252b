package com.melrorio.xime.ui.keyboard;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.ArcSplineKt;
import androidx.compose.ui.geometry.Offset;

import kotlinx.coroutines.StandaloneCoroutine;

/**
 * Motion state of the quick-action buttons: [position] is their origin and
 * [offset] an animated offset applied on top of it.
 */
public final class QuickActionMotion {
    public Offset position;
    /**
     * Starts at a zero offset, so the buttons first sit exactly at [position].
     */
    public final Animatable offset = new Animatable(new Offset(0L), ArcSplineKt.OffsetToVector, null, 12);
    public StandaloneCoroutine job;
    public int revision;
}
