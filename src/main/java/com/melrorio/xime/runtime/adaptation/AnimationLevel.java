/*
 * Three animation levels, ordered from none to full.
 */
package com.melrorio.xime.runtime.adaptation;

/** Animation level. */
public enum AnimationLevel {
    OFF,
    REDUCED,
    STANDARD
}
