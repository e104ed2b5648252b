/*
 * Turns a one-argument key callback into a no-argument action. invoke picks, by $r8$classId, which
 * fixed command string to pass to f$0, so one class serves many keys. Several ids send the same
 * command and differ only in whether a null callback is allowed: delete comes from ids 2, 4, 5,
 * 25, 27 and 28, and enter from ids 1, 18, 20, 21 and 22. Every branch returns Unit.INSTANCE,
 * whether or not the callback ran.
 */
package com.melrorio.xime.ui.keyboard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SemicolonShiftKeyKt$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * Set once in the constructor and never changed. Values outside 0 to 28 reach the default
     * branch.
     */
    public final int $r8$classId;
    /**
     * The callback that receives the command string. It may be null only for ids whose branch
     * checks it before the call.
     */
    public final Function1 f$0;

    public SemicolonShiftKeyKt$$ExternalSyntheticLambda0(int i, Function1 function1) {
        this.$r8$classId = i;
        this.f$0 = function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Function1 function1 = this.f$0;
        // Each class id is a separate key handler; some tolerate a missing callback.
        switch (this.$r8$classId) {
            // A branch with no null check, like this one, throws NullPointerException when f$0 is
            // null.
            case 0:
                function1.invoke(";");
                return Unit.INSTANCE;
            case 1:
                // The null-checked ids are 1, 5, 9, 10, 11, 13, 16, 17, 20, 22, 24 and 28. For
                // example, id 13 with a null callback does nothing and returns Unit.
                if (function1 != null) {
                    function1.invoke("enter");
                }
                return Unit.INSTANCE;
            case 2:
                function1.invoke("delete");
                return Unit.INSTANCE;
            case 3:
                function1.invoke("clear_composition");
                return Unit.INSTANCE;
            case 4:
                function1.invoke("delete");
                return Unit.INSTANCE;
            case 5:
                if (function1 != null) {
                    function1.invoke("delete");
                }
                return Unit.INSTANCE;
            case 6:
                function1.invoke("clear_all");
                return Unit.INSTANCE;
            case 7:
                function1.invoke("undo_clear");
                return Unit.INSTANCE;
            case 8:
                function1.invoke("space");
                return Unit.INSTANCE;
            case 9:
                if (function1 != null) {
                    function1.invoke("space");
                }
                return Unit.INSTANCE;
            case 10:
                if (function1 != null) {
                    function1.invoke("edit");
                }
                return Unit.INSTANCE;
            case 11:
                if (function1 != null) {
                    function1.invoke(";");
                }
                return Unit.INSTANCE;
            case 12:
                function1.invoke("`");
                return Unit.INSTANCE;
            case 13:
                if (function1 != null) {
                    function1.invoke("`");
                }
                return Unit.INSTANCE;
            case 14:
                function1.invoke("undo_clear");
                return Unit.INSTANCE;
            case 15:
                function1.invoke("clear_composition");
                return Unit.INSTANCE;
            case 16:
                if (function1 != null) {
                    function1.invoke("clear");
                }
                return Unit.INSTANCE;
            case 17:
                if (function1 != null) {
                    function1.invoke("0");
                }
                return Unit.INSTANCE;
            case 18:
                function1.invoke("enter");
                return Unit.INSTANCE;
            case 19:
                function1.invoke("0");
                return Unit.INSTANCE;
            case 20:
                if (function1 != null) {
                    function1.invoke("enter");
                }
                return Unit.INSTANCE;
            case 21:
                function1.invoke("enter");
                return Unit.INSTANCE;
            case 22:
                if (function1 != null) {
                    function1.invoke("enter");
                }
                return Unit.INSTANCE;
            case 23:
                function1.invoke("ime_switch");
                return Unit.INSTANCE;
            case 24:
                if (function1 != null) {
                    function1.invoke("ime_switch");
                }
                return Unit.INSTANCE;
            case 25:
                function1.invoke("delete");
                return Unit.INSTANCE;
            case 26:
                function1.invoke("clear_composition");
                return Unit.INSTANCE;
            case 27:
                function1.invoke("delete");
                return Unit.INSTANCE;
            case 28:
                if (function1 != null) {
                    function1.invoke("delete");
                }
                return Unit.INSTANCE;
            // Id 29 and any other unlisted id, negative ones included, send space with no null
            // check, the same as id 8.
            default:
                function1.invoke("space");
                return Unit.INSTANCE;
        }
    }
}
