/*
 * Captures the arguments of one OcrReviewEditor call so Compose can re-run it. invoke receives the
 * Composer and a changed-flags Integer, then calls OcrTableLayout.OcrReviewEditor_dH6d5Fo with the
 * stored text, the three long values, the four callbacks and that Composer.
 */
package com.melrorio.xime.ocr;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * OcrReviewEditor 的重组回调。
 */
public final class OcrReviewEditorLambda implements Function2 {
    public final String text;
    public final long first;
    public final long second;
    public final long third;
    public final Function1 onChange;
    public final Function1 onSelect;
    public final Function0 onConfirm;
    public final Function0 onCancel;

    public OcrReviewEditorLambda(String text, long first, long second, long third, Function1 onChange, Function1 onSelect, Function0 onConfirm, Function0 onCancel, int mask) {
        this.text = text;
        this.first = first;
        this.second = second;
        this.third = third;
        this.onChange = onChange;
        this.onSelect = onSelect;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        Composer $composer = (Composer) o1;
        ((Integer) o2).getClass();
        // The flags passed on come from updateChangedFlags(1), not from the caller's argument.
        int $changed = Updater.updateChangedFlags(1);
        OcrTableLayout.OcrReviewEditor_dH6d5Fo(this.text, this.first, this.second, this.third, this.onChange, this.onSelect, this.onConfirm, this.onCancel, $composer, $changed);
        return Unit.INSTANCE;
    }
}
