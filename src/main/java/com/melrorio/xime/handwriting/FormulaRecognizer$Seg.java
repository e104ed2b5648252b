/*
 * Pairs a point list with a feature array, holding both references exactly as passed, without
 * copying.
 */
package com.melrorio.xime.handwriting;

import java.util.ArrayList;

public final class FormulaRecognizer$Seg {

    public final ArrayList points;
    public final float[] feat;

    public FormulaRecognizer$Seg(ArrayList points, float[] feat) {
        super();
        this.points = points;
        this.feat = feat;
    }
}
