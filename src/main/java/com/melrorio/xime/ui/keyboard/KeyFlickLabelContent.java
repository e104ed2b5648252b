/*
 * Captures a flick label's scope, preview, color, position and box size so that Compose can call
 * it with a Composer and rerun InfoPanelKt.KeyFlickLabel_FU0evQE with them.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyFlickLabelContent implements Function2 {
    public final BoxScope scope;
    public final KeyFlickPreview preview;
    public final long color;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final int changed;

    public KeyFlickLabelContent(BoxScope scope, KeyFlickPreview preview, long color, float x, float y, float width, float height, int changed) {
        this.scope = scope;
        this.preview = preview;
        this.color = color;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        int changed = this.changed;
        // Bit 0 is set before Updater.updateChangedFlags, the same pattern the icon and sector
        // wrappers use.
        int flags = Updater.updateChangedFlags(changed | 1);
        InfoPanelKt.KeyFlickLabel_FU0evQE(this.scope, this.preview, this.color, this.x, this.y, this.width, this.height, composer, flags);
        return Unit.INSTANCE;
    }
}
