package com.melrorio.xime.keyboard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Press menu of a toolbar action: loads its entries and handles a choice. */
public final class ToolbarPressMenu {
    /**
     * Both callbacks are fixed at construction; the menu holds no other state.
     */
    public final Function0<PressMenuOptions> load;
    /** Called with the options' key and the chosen option. */
    public final Function2<String, String, Unit> onChoose;

    public ToolbarPressMenu(Function0<PressMenuOptions> load, Function2<String, String, Unit> onChoose) {
        this.load = load;
        this.onChoose = onChoose;
    }
}
