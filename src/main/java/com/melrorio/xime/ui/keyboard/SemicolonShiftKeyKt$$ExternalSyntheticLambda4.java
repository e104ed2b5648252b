/*
 * Restart action for the semicolon-shift key. It keeps the eleven arguments of one call to
 * MenuBarKt.SemicolonShiftKey_Yn8c6vE. When invoked with a Composer as its first argument, it
 * replays those arguments, and it ignores the second argument.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SemicolonShiftKeyKt$$ExternalSyntheticLambda4 implements Function2 {
    public final State f$0;
    public final State f$1;
    public final Function1 f$2;
    public final Function1 f$3;
    public final long f$4;
    public final long f$5;
    public final Modifier f$6;
    public final boolean f$7;
    public final float f$8;
    public final float f$9;
    public final ComposableLambdaImpl f$10;

    /**
     * The fields follow the callee's parameter order, so f$0 through f$10 are passed straight
     * through in sequence.
     */
    public SemicolonShiftKeyKt$$ExternalSyntheticLambda4(State state, State secondState, Function1 callback,
            Function1 secondCallback, long color, long secondColor, Modifier modifier, boolean flag, float firstDp,
            float secondDp, ComposableLambdaImpl content, int changed) {
        this.f$0 = state;
        this.f$1 = secondState;
        this.f$2 = callback;
        this.f$3 = secondCallback;
        this.f$4 = color;
        this.f$5 = secondColor;
        this.f$6 = modifier;
        this.f$7 = flag;
        this.f$8 = firstDp;
        this.f$9 = secondDp;
        this.f$10 = content;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The changed mask here is always updateChangedFlags(1), a fixed value that does not come
        // from the original call.
        MenuBarKt.SemicolonShiftKey_Yn8c6vE(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6,
                this.f$7, this.f$8, this.f$9, this.f$10, composer, Updater.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
