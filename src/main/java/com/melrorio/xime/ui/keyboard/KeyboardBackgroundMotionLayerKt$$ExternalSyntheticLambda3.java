/*
 * Serves as four background-slot callbacks in one class, chosen by classId. With 0 it runs the
 * slot's previous draw function, with 1 it sets the layer alpha from slot.fade, and with 2 or any
 * other value it runs the slot's current draw function. Each call reads its function or fade value
 * fresh from the slot, and a null draw function leaves the area undrawn.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.melrorio.xime.ui.theme.BackgroundImageSlot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyboardBackgroundMotionLayerKt$$ExternalSyntheticLambda3 implements Function1 {
    public final int classId;

    public final BackgroundImageSlot slot;


    public KeyboardBackgroundMotionLayerKt$$ExternalSyntheticLambda3(BackgroundImageSlot backgroundImageSlot, int classId) {
        this.classId = classId;
        this.slot = backgroundImageSlot;
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit = Unit.INSTANCE;
        BackgroundImageSlot backgroundImageSlot = this.slot;
        // p0 must be a DrawScope for 0, 2 and default, and a ReusableGraphicsLayerScope for 1. Any
        // other type throws ClassCastException.
        switch (this.classId) {
            case 0: {
                DrawScope drawScope = (DrawScope) p0;
                Function1 current = (Function1) backgroundImageSlot.previousDraw$delegate.getValue();
                if (current != null) {
                    current.invoke(drawScope);
                }
                return unit;
            }
            // fade is read on every invocation, so the alpha follows its current value without
            // this object being rebuilt.
            case 1:
                ((ReusableGraphicsLayerScope) p0).setAlpha(backgroundImageSlot.fade.getFloatValue());
                return unit;
            case 2: {
                DrawScope drawScope2 = (DrawScope) p0;
                Function1 current2 = (Function1) backgroundImageSlot.draw$delegate.getValue();
                if (current2 != null) {
                    current2.invoke(drawScope2);
                }
                return unit;
            }
            default: {
                DrawScope drawScope3 = (DrawScope) p0;
                Function1 current3 = (Function1) backgroundImageSlot.draw$delegate.getValue();
                if (current3 != null) {
                    current3.invoke(drawScope3);
                }
                return unit;
            }
        }
    }
}
