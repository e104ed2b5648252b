/*
 * A mutable holder for a candidate list, an index into it and a flag for animating the next move.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.List;

public final class HighlightMove {
    public boolean animateNext;
    public List candidates;
    public int index;
}
