package com.melrorio.xime.ui.keyboard;

import kotlin.jvm.functions.Function1;

import okhttp3.internal.ws.RealWebSocket$$ExternalSyntheticLambda1;

/**
 * Holds the two callbacks of a delete drag: move, which takes one argument, and finish.
 */
public final class DeleteDragSession {
    public final Function1 move;
    public final RealWebSocket$$ExternalSyntheticLambda1 finish;

    public DeleteDragSession(Function1 move, RealWebSocket$$ExternalSyntheticLambda1 finish) {
        this.move = move;
        this.finish = finish;
    }
}
