package com.melrorio.xime.service;

import android.widget.EditText;

import coil.util._Utils$$ExternalSyntheticBUOutline0;

import kotlin.TuplesKt;
import kotlin.uuid.UuidKt;

import okhttp3.internal.Tags;

public interface InputTarget {

    /**
     * INSTANCE$3 is the one non-internal target and has no edit text.
     */
    default EditText editText() {
        if (equals(EnglishPhrases.INSTANCE$3)) {
            return null;
        }
        if (this instanceof InputTarget$QuickSend) {
            // Quick send picks one of two fields by its code flag.
            return ((InputTarget$QuickSend) this).code ? Tags.editText : UuidKt.editText;
        }
        if (equals(EnglishPhrases.INSTANCE$4) || equals(EnglishPhrases.INSTANCE$2)) {
            return TuplesKt.editText;
        }
        // Unknown target kind.
        _Utils$$ExternalSyntheticBUOutline0.m$1();
        return null;
    }

    default boolean isInternal() {
        // Identity check: every target except INSTANCE$3 counts as internal.
        return this != EnglishPhrases.INSTANCE$3;
    }
}
