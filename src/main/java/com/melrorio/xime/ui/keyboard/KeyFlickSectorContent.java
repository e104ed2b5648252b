/*
 * Captures a flick sector's scope, direction, color and radius so that Compose can rerun
 * InfoPanelKt.KeyFlickSector_FNF3uiM with them through the Composer it receives.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyFlickSectorContent implements Function2 {
    public final BoxScope scope;
    public final KanaFlickDirection direction;
    public final long color;
    public final float radius;
    public final int changed;

    public KeyFlickSectorContent(BoxScope scope, KanaFlickDirection direction, long color, float radius, int changed) {
        this.scope = scope;
        this.direction = direction;
        this.color = color;
        this.radius = radius;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        int changed = this.changed;
        // Sets bit 0 on the captured flags and passes the result through
        // Updater.updateChangedFlags before forwarding it.
        int flags = Updater.updateChangedFlags(changed | 1);
        InfoPanelKt.KeyFlickSector_FNF3uiM(this.scope, this.direction, this.color, this.radius, composer, flags);
        return Unit.INSTANCE;
    }
}
