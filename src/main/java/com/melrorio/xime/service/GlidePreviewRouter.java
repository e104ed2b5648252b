package com.melrorio.xime.service;

import androidx.annotation.NonNull;
import androidx.room3.RoomDatabase$closeBarrier$1;
import androidx.room3.RoomDatabase$createConnectionManager$1;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Routes glide preview text to its writers.
 */
public final class GlidePreviewRouter {
    /**
     * These are suppliers, not values. Each call returns whatever they yield at that moment.
     */
    @NonNull public final Function0<Long> session;
    @NonNull public final Function0<Boolean> useInputBox;

    /** Writes the preview into the input box. */
    @NonNull
    public final RoomDatabase$createConnectionManager$1 input;

    /** Clears the preview from the input box. */
    @NonNull
    public final RoomDatabase$closeBarrier$1 clearInput;

    /** Writes the preview as a candidate. */
    @NonNull
    public final Function1<String, Unit> candidate;

    /**
     * input and clearInput take those concrete classes, not function interfaces, so no other
     * writer type can be passed in.
     */
    public GlidePreviewRouter(
            @NonNull Function0<Long> session,
            @NonNull Function0<Boolean> useInputBox,
            @NonNull RoomDatabase$createConnectionManager$1 input,
            @NonNull RoomDatabase$closeBarrier$1 clearInput,
            @NonNull Function1<String, Unit> candidate) {
        this.session = session;
        this.useInputBox = useInputBox;
        this.input = input;
        this.clearInput = clearInput;
        this.candidate = candidate;
    }

}
