/*
 * Declares the five gap light kinds, PRESS, PULL, RISE, SWEEP and NONE, in that order.
 */
package com.melrorio.xime.ui.keyboard;

public enum GapLightKind {
    PRESS,
    PULL,
    RISE,
    SWEEP,
    NONE,
}
