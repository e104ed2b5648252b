package com.melrorio.xime.keyboard;

import androidx.compose.material3.SnackbarHostKt$$ExternalSyntheticLambda0;

import com.melrorio.xime.ui.keyboard.KeyboardViewKt$KeyboardView$31$1$8$4$quickAction$pressMenu$2$1;

/** Press menu of a toolbar action: loads its entries and handles a choice. */
public final class ToolbarPressMenu {
    /**
     * Both callbacks are fixed at construction; the menu holds no other state.
     */
    public final KeyboardViewKt$KeyboardView$31$1$8$4$quickAction$pressMenu$2$1 load;
    public final SnackbarHostKt$$ExternalSyntheticLambda0 onChoose;

    public ToolbarPressMenu(KeyboardViewKt$KeyboardView$31$1$8$4$quickAction$pressMenu$2$1 load,
            SnackbarHostKt$$ExternalSyntheticLambda0 onChoose) {
        this.load = load;
        this.onChoose = onChoose;
    }
}
