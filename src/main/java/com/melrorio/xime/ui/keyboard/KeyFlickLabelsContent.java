/*
 * Captures the arguments for drawing several flick labels (a zxing Result, color, position, box
 * size, a label map and a size) and, when invoked, reruns InfoPanelKt.KeyFlickLabels_IkByU14 with
 * them through the Composer it receives. It keeps two flag words because the target takes two.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import com.google.zxing.Result;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyFlickLabelsContent implements Function2 {
    public final BoxScope scope;
    public final Result result;
    public final long color;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final Map labels;
    public final float size;
    /**
     * The first flag word, adjusted on each call; changed1 below is forwarded untouched as the
     * last argument.
     */
    public final int changed;
    public final int changed1;

    public KeyFlickLabelsContent(BoxScope scope, Result result, long color, float x, float y, float width, float height, Map labels, float size, int changed, int changed1) {
        this.scope = scope;
        this.result = result;
        this.color = color;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labels = labels;
        this.size = size;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        int changed = this.changed;
        int flags = Updater.updateChangedFlags(changed | 1);
        // Only the first flag word passes through updateChangedFlags, while changed1 goes through
        // exactly as captured.
        InfoPanelKt.KeyFlickLabels_IkByU14(this.scope, this.result, this.color, this.x, this.y, this.width, this.height, this.labels, this.size, composer, flags, this.changed1);
        return Unit.INSTANCE;
    }
}
