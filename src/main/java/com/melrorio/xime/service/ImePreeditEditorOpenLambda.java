/*
 * Coroutine body used during service setup, where each instance runs one fixed body chosen by
 * classId. Bodies 0, 1, 2 and 5 only rethrow a failed result. Body 3 returns the Choreographer
 * instance, body 4 starts a brief discovery of Windows devices, body 6 logs that initialization
 * completed, and any other id clears all logs. invoke builds a fresh instance through create and
 * runs it at once.
 */
package com.melrorio.xime.service;

import android.view.Choreographer;

import com.melrorio.xime.clipboard.sync.WindowsDevices;
import com.melrorio.xime.util.FileLogger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Several small coroutine bodies sharing one class; {@code classId} selects which body runs.
 */
final class ImePreeditEditorOpenLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    final int classId;

    ImePreeditEditorOpenLambda(int arity, Continuation continuation, int classId) {
        super(arity, continuation);
        this.classId = classId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The copy keeps classId, so it runs the same body; the incoming value is not stored.
        return new ImePreeditEditorOpenLambda(2, continuation, classId);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        Object result = ((ImePreeditEditorOpenLambda) create(receiver, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
        // Only the Choreographer body hands its result back to the caller
        return classId == 3 ? result : Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (classId) {
            case 0:
            case 1:
            case 2:
            case 5:
                // Each case first rethrows a failed resumption result before doing its own work.
                ResultKt.throwOnFailure(result);
                return unit;
            case 3:
                ResultKt.throwOnFailure(result);
                return Choreographer.getInstance();
            case 4:
                ResultKt.throwOnFailure(result);
                WindowsDevices.INSTANCE.discoverBriefly();
                return unit;
            case 6:
                ResultKt.throwOnFailure(result);
                FileLogger.INSTANCE.i("XimeInputMethodService", "Service initialization completed");
                return unit;
            // Any classId not listed above, including 7 and negative values, clears the logs.
            default:
                ResultKt.throwOnFailure(result);
                FileLogger.INSTANCE.clearAllLogs();
                return unit;
        }
    }
}
