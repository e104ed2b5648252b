/*
 * A suspending Boolean function usable through Function2, with its result fixed by classId. invoke
 * asks create for a fresh instance of the same variant that holds the argument, then runs
 * invokeSuspend on it directly. invokeSuspend passes its result through Okio.throwOnFailure and
 * returns the stored value, negated only in variant 3. The body has no suspension point, so the
 * Boolean comes back at once, and the instance invoke is called on never has its own value
 * changed.
 */
package com.melrorio.xime.ui.caption;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okio.Okio;

/** 布尔挂起谓词：变体 0–2 原样返回参数，变体 3 取反。 */
public final class SoundRibbonKt$SoundRibbon$1$1$3 extends SuspendLambda implements Function2 {
    /**
     * Written only by create on the new instance.
     */
    public boolean value;
    public final int classId;

    /**
     * Every copy made by create passes arity 2.
     */
    public SoundRibbonKt$SoundRibbon$1$1$3(int arity, Continuation continuation, int classId) {
        super(arity, continuation);
        this.classId = classId;
    }

    @Override
    public final Continuation create(Object arg, Continuation continuation) {
        // The branches differ only in the variant they pass on, so a copy keeps the receiver's
        // behaviour; any classId of 3 or above becomes 3.
        switch (classId) {
            case 0:
                {
                    SoundRibbonKt$SoundRibbon$1$1$3 lambda = new SoundRibbonKt$SoundRibbon$1$1$3(2, continuation, 0);
                    lambda.value = (Boolean) arg;
                    return lambda;
                }
            case 1:
                {
                    SoundRibbonKt$SoundRibbon$1$1$3 lambda = new SoundRibbonKt$SoundRibbon$1$1$3(2, continuation, 1);
                    lambda.value = (Boolean) arg;
                    return lambda;
                }
            case 2:
                {
                    SoundRibbonKt$SoundRibbon$1$1$3 lambda = new SoundRibbonKt$SoundRibbon$1$1$3(2, continuation, 2);
                    lambda.value = (Boolean) arg;
                    return lambda;
                }
            default:
                {
                    SoundRibbonKt$SoundRibbon$1$1$3 lambda = new SoundRibbonKt$SoundRibbon$1$1$3(2, continuation, 3);
                    lambda.value = (Boolean) arg;
                    return lambda;
                }
        }
    }

    @Override
    public final Object invoke(Object arg, Object continuationArg) {
        int id = classId;
        Unit unit = Unit.INSTANCE;
        Boolean flag = (Boolean) arg;
        // Unboxing here throws NullPointerException on a null argument before any copy is made.
        flag.booleanValue();
        Continuation continuation = (Continuation) continuationArg;
        switch (id) {
            case 0:
                // Every variant returns invokeSuspend's Boolean unchanged; on this path the result
                // it checks is Unit.
                return ((SoundRibbonKt$SoundRibbon$1$1$3) create(flag, continuation)).invokeSuspend(unit);
            case 1:
                return ((SoundRibbonKt$SoundRibbon$1$1$3) create(flag, continuation)).invokeSuspend(unit);
            case 2:
                return ((SoundRibbonKt$SoundRibbon$1$1$3) create(flag, continuation)).invokeSuspend(unit);
            default:
                return ((SoundRibbonKt$SoundRibbon$1$1$3) create(flag, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int id = classId;
        boolean current = value;
        switch (id) {
            case 0:
                Okio.throwOnFailure(result);
                return current;
            case 1:
                Okio.throwOnFailure(result);
                return current;
            case 2:
                Okio.throwOnFailure(result);
                return current;
            default:
                Okio.throwOnFailure(result);
                // Variant 3 and any unknown id return the negation, so true gives false.
                return !current;
        }
    }
}
