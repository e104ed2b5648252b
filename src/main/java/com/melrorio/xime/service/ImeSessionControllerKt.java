/*
 * Holds a fixed set of two setting keys, built once when the class loads.
 */
package com.melrorio.xime.service;

import java.util.Set;

import kotlin.collections.ArraysKt;

public abstract class ImeSessionControllerKt {
    public static final Set SETTING_SWITCHES;

    static {
        SETTING_SWITCHES = ArraysKt.toSet(new String[]{"traditionalization", "emoji"});
    }
}
