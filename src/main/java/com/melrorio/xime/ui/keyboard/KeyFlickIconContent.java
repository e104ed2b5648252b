/*
 * Captures a flick icon's scope, preview, painter, color, position and size so that Compose can
 * later call it with a Composer and rerun InfoPanelKt.KeyFlickIcon_fWhpE4E with the same
 * arguments.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.graphics.painter.Painter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyFlickIconContent implements Function2 {
    public final BoxScope scope;
    public final KeyFlickPreview preview;
    public final Painter painter;
    public final long color;
    public final float x;
    public final float y;
    public final float size;
    /**
     * Flag word captured from the original call; each rerun derives its flags from this value.
     */
    public final int changed;

    public KeyFlickIconContent(BoxScope scope, KeyFlickPreview preview, Painter painter, long color, float x, float y, float size, int changed) {
        this.scope = scope;
        this.preview = preview;
        this.painter = painter;
        this.color = color;
        this.x = x;
        this.y = y;
        this.size = size;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        int changed = this.changed;
        // Sets bit 0 of the captured flags and passes the result through
        // Updater.updateChangedFlags before it is forwarded.
        int flags = Updater.updateChangedFlags(changed | 1);
        InfoPanelKt.KeyFlickIcon_fWhpE4E(this.scope, this.preview, this.painter, this.color, this.x, this.y, this.size, composer, flags);
        return Unit.INSTANCE;
    }
}
