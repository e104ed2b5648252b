/*
 * Holds one candidate's measured layout: font size as a long, text and total widths, and whether
 * it wraps onto two lines.
 */
package com.melrorio.xime.ui.keyboard;

public final class CandidateFit {

    public final long fontSize;
    public final int textWidth;
    public final int totalWidth;
    public final boolean twoLines;

    public CandidateFit(long fontSize, int textWidth, int totalWidth, boolean twoLines) {
        this.fontSize = fontSize;
        this.twoLines = twoLines;
        this.textWidth = textWidth;
        this.totalWidth = totalWidth;
    }
}
