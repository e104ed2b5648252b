/*
 * Wraps a call to GuideText.JapanesePackStatus as a two-argument composable callback that captures
 * the modifier, the download flag and the caller's changed and default masks. The three branches
 * of invoke are identical, so $default only tells instances apart and never changes the output.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class JapanesePackStatusLambda implements Function2 {
    public final int $default;
    public final Modifier $modifier;
    public final boolean $canDownload;
    /**
     * Changed mask from the original call; invoke ORs in 1 before passing it through
     * updateChangedFlags.
     */
    public final int $$changed;
    /**
     * Default-argument mask, forwarded unchanged to JapanesePackStatus.
     */
    public final int $$default;

    public JapanesePackStatusLambda(Modifier modifier, boolean z, int i, int i2, int i3) {
        this.$default = i3;
        this.$modifier = modifier;
        this.$canDownload = z;
        this.$$changed = i;
        this.$$default = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.$default) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The Integer argument is only cast and never read; only the captured masks reach
                // JapanesePackStatus.
                GuideText.JapanesePackStatus(this.$modifier, this.$canDownload, composer, Updater.updateChangedFlags(this.$$changed | 1), this.$$default);
                return unit;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                GuideText.JapanesePackStatus(this.$modifier, this.$canDownload, composer2, Updater.updateChangedFlags(this.$$changed | 1), this.$$default);
                return unit;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                GuideText.JapanesePackStatus(this.$modifier, this.$canDownload, composer3, Updater.updateChangedFlags(this.$$changed | 1), this.$$default);
                return unit;
        }
    }
}
