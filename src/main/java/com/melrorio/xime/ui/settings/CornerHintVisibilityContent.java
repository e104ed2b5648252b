/*
 * Re-invocation lambda that calls CornerHintVisibilitySettings again with the modifier, changed
 * flags and defaults captured from an earlier call, so the composer can rerun just that settings
 * section.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CornerHintVisibilityContent implements Function2 {
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    public CornerHintVisibilityContent(Modifier modifier, int changed, int defaults) {
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerValue, Object flagsValue) {
        Composer composer = (Composer) composerValue;
        // This sets bit 0 of the captured changed flags before they pass through
        // updateChangedFlags; for example, changed 6 becomes 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        InputExperienceSettingsKt.CornerHintVisibilitySettings(this.modifier, composer, updateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
