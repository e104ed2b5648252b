package com.melrorio.xime.association;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of {@link MalayCompletion#complete}, resumed through {@link #invokeSuspend}.
 */
public final class ApostropheCompletionComplete extends ContinuationImpl {
    public String savedText;
    public int label;
    public Object result;
    public final MalayCompletion completion;

    public ApostropheCompletionComplete(MalayCompletion completion, ContinuationImpl continuation) {
        super(continuation);
        this.completion = completion;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored before re-entering complete, which reads the resumed value from this object.
        this.result = result;
        // The sign bit marks a resumption rather than a fresh call.
        label |= 0x80000000;
        // Arguments are null because the call resumes from the state saved in this continuation.
        return completion.complete(null, null, null, this);
    }
}
