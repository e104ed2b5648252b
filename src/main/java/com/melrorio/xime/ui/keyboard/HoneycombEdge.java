/*
 * A two-value enum that tells a start edge from an end edge.
 */
package com.melrorio.xime.ui.keyboard;

public enum HoneycombEdge {
    START,
    END
}
