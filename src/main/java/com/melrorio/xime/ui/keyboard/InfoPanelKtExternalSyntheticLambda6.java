/*
 * Calls one of two composables that take a string and a long, with the Composer passed to invoke
 * and the captured changed mask with its lowest bit set and run through
 * Updater.updateChangedFlags. InfoSection_RPmYEkk runs when classId is 0, and
 * GuideText.TagText_RPmYEkk runs for any other value.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import com.melrorio.xime.ui.settings.GuideText;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InfoPanelKtExternalSyntheticLambda6 implements Function2 {
    public final int classId;
    public final String text;
    public final long value;
    public final int changed;

    /**
     * classId arrives as the last argument and is stored as given, so the caller decides which
     * composable runs.
     */
    public InfoPanelKtExternalSyntheticLambda6(long value, String text, int changed, int classId) {
        this.classId = classId;
        this.text = text;
        this.value = value;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        Unit unit = Unit.INSTANCE;
        switch (this.classId) {
            case 0:
                InfoPanelKt.InfoSection_RPmYEkk(this.text, this.value, (Composer) composer, Updater.updateChangedFlags(this.changed | 1));
                return unit;
            default:
                GuideText.TagText_RPmYEkk(this.text, this.value, (Composer) composer, Updater.updateChangedFlags(this.changed | 1));
                return unit;
        }
    }
}
