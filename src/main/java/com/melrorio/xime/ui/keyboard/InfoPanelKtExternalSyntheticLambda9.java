/*
 * Calls InfoAction_eopBjH0 with a UiNode, two long values, an enabled flag and a Function1
 * callback captured at construction, plus the Composer given to invoke. Every case of the classId
 * switch makes the same call, so the classId passed in does not change what runs. The changed mask
 * handed on is the captured one with its lowest bit set, run through Updater.updateChangedFlags.
 * The second invoke argument is not read.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import com.melrorio.xime.plugin.core.config.UiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class InfoPanelKtExternalSyntheticLambda9 implements Function2 {
    public final int classId;
    public final UiNode node;
    public final long firstValue;
    public final long secondValue;
    public final boolean enabled;
    public final Function1 callback;
    public final int changed;

    /**
     * Stores every argument unchanged; classId arrives last and only selects a switch case in
     * invoke.
     */
    public InfoPanelKtExternalSyntheticLambda9(UiNode node, long firstValue, long secondValue, boolean enabled, Function1 callback, int changed, int classId) {
        this.classId = classId;
        this.node = node;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.enabled = enabled;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        Unit unit = Unit.INSTANCE;
        switch (this.classId) {
            case 0: {
                int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
                InfoPanelKt.InfoAction_eopBjH0(this.node, this.firstValue, this.secondValue, this.enabled, this.callback, (Composer) composer, updatedFlags);
                return unit;
            }
            case 1: {
                int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
                InfoPanelKt.InfoAction_eopBjH0(this.node, this.firstValue, this.secondValue, this.enabled, this.callback, (Composer) composer, updatedFlags);
                return unit;
            }
            default: {
                int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
                InfoPanelKt.InfoAction_eopBjH0(this.node, this.firstValue, this.secondValue, this.enabled, this.callback, (Composer) composer, updatedFlags);
                return unit;
            }
        }
    }
}
