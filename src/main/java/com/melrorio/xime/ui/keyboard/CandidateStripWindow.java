/*
 * Immutable bundle describing one candidate strip layout: the split, how many candidates are shown
 * and how many fit completely, the tail padding, a map of fits, and a function giving a gloss body
 * width by position.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class CandidateStripWindow {

    public final int completeCount;
    public final Function1 glossBodyWidthAt;
    public final Map fits;
    public final CandidateWindowSplit split;
    public final int shownCount;
    public final int tailPadding;

    public CandidateStripWindow(CandidateWindowSplit split, int completeCount, int tailPadding, Function1 glossBodyWidthAt, Map fits, int shownCount) {
        this.split = split;
        this.completeCount = completeCount;
        this.tailPadding = tailPadding;
        this.glossBodyWidthAt = glossBodyWidthAt;
        this.fits = fits;
        this.shownCount = shownCount;
    }
}
