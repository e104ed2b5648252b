package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.Modifier$Element;

/**
 * Marker modifier element with one shared instance and no state of its own.
 */
public final class InheritedKeyboardBackground implements Modifier$Element {
    public static final InheritedKeyboardBackground INSTANCE = new InheritedKeyboardBackground();
}
