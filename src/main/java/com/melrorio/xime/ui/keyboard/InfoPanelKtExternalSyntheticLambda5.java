/*
 * A two-argument function that calls one of two composables with arguments captured when it is
 * built, passing on the Composer it receives and a changed mask derived from the captured one. The
 * constructor used picks the target: the UiNode constructor sets classId 0 and routes to
 * EditableSource_RIQooxk with a Function1 callback. The Modifier constructor sets classId 1 and
 * routes to OcrModelDownloadPrompt_6xbWgXg with a Function0 callback.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import com.melrorio.xime.ocr.OcrTableLayout;
import com.melrorio.xime.plugin.core.config.UiNode;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class InfoPanelKtExternalSyntheticLambda5 implements Function2 {
    public final int classId;
    public final long firstValue;
    public final long secondValue;
    public final Object target;
    /**
     * Typed loosely so that both Function0 and Function1 fit; invoke casts it to the kind its
     * branch needs, so classId and the callback type must match.
     */
    public final Function callback;
    public final int changed;

    public InfoPanelKtExternalSyntheticLambda5(long firstValue, long secondValue, Modifier modifier, Function0 callback, int changed) {
        this.classId = 1;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.target = modifier;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        Unit unit = Unit.INSTANCE;
        // Sets the lowest bit of the captured mask before Updater.updateChangedFlags adjusts it;
        // the second invoke argument is never read.
        int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
        switch (this.classId) {
            case 0:
                InfoPanelKt.EditableSource_RIQooxk((UiNode) this.target, this.firstValue, this.secondValue, (Function1) this.callback, (Composer) composer, updatedFlags);
                return unit;
            default:
                OcrTableLayout.OcrModelDownloadPrompt_6xbWgXg(this.firstValue, this.secondValue, (Modifier) this.target, (Function0) this.callback, (Composer) composer, updatedFlags);
                return unit;
        }
    }

    public InfoPanelKtExternalSyntheticLambda5(UiNode node, long firstValue, long secondValue, Function1 callback, int changed) {
        this.classId = 0;
        this.target = node;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.callback = callback;
        this.changed = changed;
    }
}
