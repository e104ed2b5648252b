/*
 * Zero-argument callback that hands one InputLanguage to a selection handler when run, for use
 * where an action expects a Function0.
 */
package com.melrorio.xime.ui.settings;

import com.melrorio.xime.settings.InputLanguage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SchemaLanguageDialogLambda implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int classId;
    public final Function1 onSelect;
    /**
     * Captured when the callback is built, so each instance always reports the same language.
     */
    public final InputLanguage item;

    public SchemaLanguageDialogLambda(Function1 function1, InputLanguage inputLanguage, int classId) {
        this.classId = classId;
        this.onSelect = function1;
        this.item = inputLanguage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        InputLanguage inputLanguage = this.item;
        Function1 function1 = this.onSelect;
        // Both branches call onSelect with item and return Unit, so classId does not change the
        // result.
        switch (this.classId) {
            case 0:
                function1.invoke(inputLanguage);
                return unit;
            default:
                function1.invoke(inputLanguage);
                return unit;
        }
    }
}
