/*
 * Calls InfoMetric_1wkBAMs with the UiNode and the two long values captured at construction, the
 * Composer given to invoke, and the captured changed mask with its lowest bit set and passed
 * through Updater.updateChangedFlags; the second invoke argument is ignored and the result is
 * always Unit.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import com.melrorio.xime.plugin.core.config.UiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InfoPanelKtExternalSyntheticLambda7 implements Function2 {
    public final UiNode node;
    public final long firstValue;
    public final long secondValue;
    public final int changed;

    public InfoPanelKtExternalSyntheticLambda7(UiNode node, long firstValue, long secondValue, int changed) {
        this.node = node;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        Unit unit = Unit.INSTANCE;
        int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
        InfoPanelKt.InfoMetric_1wkBAMs(this.node, this.firstValue, this.secondValue, (Composer) composer, updatedFlags);
        return unit;
    }
}
