/*
 * Mutable holder starting at 0, so every holder of one instance sees updates to the first index.
 */
package com.melrorio.xime.ui.keyboard;

public final class CandidateStripViewport {

    /** 视口当前的首个候选项下标。 */
    public int firstIndex = 0;
}
