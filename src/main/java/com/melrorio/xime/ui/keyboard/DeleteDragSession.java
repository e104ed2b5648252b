/*
 * Pairs the two callbacks of one delete drag, a one-argument move and a no-argument finish, both
 * fixed at construction.
 */
package com.melrorio.xime.ui.keyboard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeleteDragSession {
    public final Function1 move;
    public final Function0 finish;

    public DeleteDragSession(Function1 move, Function0 finish) {
        this.move = move;
        this.finish = finish;
    }
}
