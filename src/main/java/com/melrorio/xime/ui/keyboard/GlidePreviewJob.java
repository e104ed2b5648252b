/*
 * Mutable holder with public fields for a running preview: the coroutine Job, a gesture number, a
 * moved flag, a string, a point supplier and an English preview builder.
 */
package com.melrorio.xime.ui.keyboard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;

/**
 * 划词预览的活动句柄。
 */
public final class GlidePreviewJob {
    public Function2<java.util.List<com.melrorio.xime.glide.GlideCandidate>, kotlin.jvm.functions.Function1<String, String>, GlideEnglishPreview> english;

    public String left;

    public boolean moved;

    public Function0<kotlin.Pair<float[], float[]>> points;

    public Job job;

    public int gesture;
}
