/*
 * Captures every argument of one keyboard button call and replays that call when invoked with a
 * Composer and an int. classId picks the target. With 0 or 1, invoke calls
 * InfoPanelKt.KeyboardToolbarButton_XfMlOc8 and passes payload as its ComposableLambdaImpl
 * content. With any other value, it calls InfoPanelKt.KeyboardBackButton_q4vJuAQ and passes
 * payload as its String label. The int argument of invoke is unboxed and then ignored, and only
 * the captured flags are forwarded.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class KeyboardBackButtonKt$$ExternalSyntheticLambda0 implements Function2 {
    public final int classId;
    /**
     * Holds either content or label. Its runtime type must match the branch that classId selects,
     * or the cast in invoke throws ClassCastException. Example: the first constructor given
     * classId 2 stores a ComposableLambdaImpl, which invoke then casts to String.
     */
    public final Object payload;

    public final long borderColor;
    public final int changedFlags;
    public final long fillColor;

    public final boolean enabled;

    public final Dp minHeight;

    public final Dp minWidth;

    public final Modifier modifier;
    public final Function0 onClick;
    public final int defaultFlags;
    public final long textColor;

    /**
     * The parameter order follows KeyboardToolbarButton_XfMlOc8, and classId comes from the
     * caller.
     */
    public KeyboardBackButtonKt$$ExternalSyntheticLambda0(Function0 onClick, long fillColor, Modifier modifier, long textColor, long borderColor, Dp minWidth, Dp minHeight, boolean enabled, ComposableLambdaImpl content, int changedFlags, int defaultFlags, int classId) {
        this.classId = classId;
        this.onClick = onClick;
        this.fillColor = fillColor;
        this.modifier = modifier;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.enabled = enabled;
        this.payload = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * This constructor always sets classId to 2, so invoke takes the back-button branch. Its
     * parameter order follows KeyboardBackButton_q4vJuAQ, which takes textColor before modifier
     * and borderColor after minWidth.
     */
    public KeyboardBackButtonKt$$ExternalSyntheticLambda0(Function0 onClick, long fillColor, long textColor, Modifier modifier, String label, Dp minWidth, long borderColor, Dp minHeight, boolean enabled, int changedFlags, int defaultFlags) {
        this.classId = 2;
        this.onClick = onClick;
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.modifier = modifier;
        this.payload = label;
        this.minWidth = minWidth;
        this.borderColor = borderColor;
        this.minHeight = minHeight;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }


    @Override
    public final Object invoke(Object p0, Object p1) {
        final int switchingField = this.classId;
        final Unit unit = Unit.INSTANCE;
        final int changedField = this.changedFlags;
        final Object payloadField = this.payload;
        // Cases 0 and 1 take identical paths, so either value yields the toolbar button.
        switch (switchingField) {
            case 0:
                Composer composer = (Composer) p0;
                ((Number) p1).intValue();
                // Every branch ORs 1 into changedFlags before passing it through
                // Updater.updateChangedFlags, so the lowest bit is always set whatever the creator
                // stored. defaultFlags is forwarded unchanged.
                InfoPanelKt.KeyboardToolbarButton_XfMlOc8(this.onClick, this.fillColor, this.modifier, this.textColor, this.borderColor, this.minWidth, this.minHeight, this.enabled, (ComposableLambdaImpl) payloadField, composer, Updater.updateChangedFlags(changedField | 1), this.defaultFlags);
                return unit;
            case 1:
                Composer composer2 = (Composer) p0;
                ((Number) p1).intValue();
                InfoPanelKt.KeyboardToolbarButton_XfMlOc8(this.onClick, this.fillColor, this.modifier, this.textColor, this.borderColor, this.minWidth, this.minHeight, this.enabled, (ComposableLambdaImpl) payloadField, composer2, Updater.updateChangedFlags(changedField | 1), this.defaultFlags);
                return unit;
            default:
                Composer composer3 = (Composer) p0;
                ((Number) p1).intValue();
                InfoPanelKt.KeyboardBackButton_q4vJuAQ(this.onClick, this.fillColor, this.textColor, this.modifier, (String) payloadField, this.minWidth, this.borderColor, this.minHeight, this.enabled, composer3, Updater.updateChangedFlags(changedField | 1), this.defaultFlags);
                return unit;
        }
    }
}
