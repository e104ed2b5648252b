/*
 * Restart action for CandidateDragLine_FNF3uiM. It keeps the drop targets, the commit callback,
 * the color and the modifier, and when invoked with a Composer it calls that composable again with
 * them.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ShiftSlideLineKt$$ExternalSyntheticLambda4 implements Function2 {
    public final CandidateDropTargets f$0;
    public final Function0 f$1;
    public final long f$2;
    public final Modifier f$3;

    public ShiftSlideLineKt$$ExternalSyntheticLambda4(CandidateDropTargets candidateDropTargets, Function0 function,
            long color, Modifier modifier, int changed) {
        this.f$0 = candidateDropTargets;
        this.f$1 = function;
        this.f$2 = color;
        this.f$3 = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Uses the fixed mask updateChangedFlags(57) instead of the changed value given to the
        // constructor.
        ShiftSlideLineKt.CandidateDragLine_FNF3uiM(this.f$0, this.f$1, this.f$2, this.f$3, composer,
                Updater.updateChangedFlags(57));
        return Unit.INSTANCE;
    }
}
