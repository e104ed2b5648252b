/*
 * Keeps the arguments of one BottomLiftSpacer call so that a Compose callback taking a composer
 * and a changed value can replay that call later. Invoking it passes the stored value, flag and
 * onMove along with the given composer, then returns Unit.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The changed argument given to invoke is not read; the flags passed on always come from
 * Updater.updateChangedFlags(1).
 */
public final class BottomLiftCursorStripKtExternalSyntheticLambda0 implements Function2 {
    public final int classId;
    public final int value;
    public final boolean flag;
    public final Function1 onMove;

    public BottomLiftCursorStripKtExternalSyntheticLambda0(int value, boolean flag, Function1 onMove, int changed,
            int classId) {
        this.classId = classId;
        this.value = value;
        this.flag = flag;
        this.onMove = onMove;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Each classId, including values other than 0 and 1, makes the same call, so the result
        // never depends on classId.
        switch (classId) {
            case 0:
                // The first argument must be a Composer, or the cast throws ClassCastException.
                GapLightNetKt.BottomLiftSpacer(value, flag, onMove, (Composer) composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                GapLightNetKt.BottomLiftSpacer(value, flag, onMove, (Composer) composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                GapLightNetKt.BottomLiftSpacer(value, flag, onMove, (Composer) composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
