/*
 * A two-argument callback that calls one of two composables again with its captured arguments,
 * picked by $r8$classId: 0 calls MenuBarKt.NavigationStripBelowCard_EUb7tLY and 1 calls
 * FloatingKeyboardContainerKt.KeyboardModeMorphOutline. The first argument is the Composer; the
 * second is an Integer that is only unboxed or null-checked. Each constructor fixes the class id
 * and the meaning of the shared Object fields, so f$0, f$2 and f$4 are cast differently in each
 * branch, and f$6 is passed on with bit 1 set through Updater.updateChangedFlags.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.Shape;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NavigationStripBelowCardKt$$ExternalSyntheticLambda3 implements Function2 {
    public final int $r8$classId;
    public final Object f$0;
    public final float f$1;
    public final Object f$2;
    public final boolean f$3;
    public final Object f$4;
    public final Modifier f$5;
    public final int f$6;

    /**
     * Class id 1: f$0 holds a ResizeRect, f$2 a Shape and f$4 a String, matching the casts in the
     * default branch.
     */
    public NavigationStripBelowCardKt$$ExternalSyntheticLambda3(Modifier modifier, ResizeRect resizeRect, float f, Shape shape, boolean z, String str, int i) {
        this.$r8$classId = 1;
        this.f$5 = modifier;
        this.f$0 = resizeRect;
        this.f$1 = f;
        this.f$2 = shape;
        this.f$3 = z;
        this.f$4 = str;
        this.f$6 = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.$r8$classId) {
            // Each branch casts the captured fields to the types its constructor stored; a class
            // id paired with other types would fail here with ClassCastException.
            case 0:
                ((Integer) obj2).intValue();
                MenuBarKt.NavigationStripBelowCard_EUb7tLY((BoxScope) this.f$0, this.f$1, (Rect) this.f$2, this.f$3, (Function1) this.f$4, this.f$5, (Composer) obj, Updater.updateChangedFlags(this.f$6 | 1));
                return unit;
            default:
                ((Integer) obj2).getClass();
                FloatingKeyboardContainerKt.KeyboardModeMorphOutline(this.f$5, (ResizeRect) this.f$0, this.f$1, (Shape) this.f$2, this.f$3, (String) this.f$4, (Composer) obj, Updater.updateChangedFlags(this.f$6 | 1));
                return unit;
        }
    }

    /**
     * Class id 0: f$0 holds a BoxScope, f$2 a Rect and f$4 a Function1, matching the casts in case
     * 0.
     */
    public NavigationStripBelowCardKt$$ExternalSyntheticLambda3(BoxScope boxScope, float f, Rect rect, boolean z, Function1 function1, Modifier modifier, int i) {
        this.$r8$classId = 0;
        this.f$0 = boxScope;
        this.f$1 = f;
        this.f$2 = rect;
        this.f$3 = z;
        this.f$4 = function1;
        this.f$5 = modifier;
        this.f$6 = i;
    }
}
