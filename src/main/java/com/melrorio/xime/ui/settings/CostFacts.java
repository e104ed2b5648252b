/*
 * Value holder for a set named on, the nineKey and t9Model switches and a dictionary word count.
 * Its equals, hashCode and toString all cover the four fields, so two instances built from the
 * same facts compare equal.
 */
package com.melrorio.xime.ui.settings;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import java.util.LinkedHashSet;

public final class CostFacts {
    public final boolean nineKey;
    public final LinkedHashSet on;
    public final boolean t9Model;
    public final int dictionaryWords;

    public CostFacts(LinkedHashSet set, boolean nineKey, boolean t9Model, int dictionaryWords) {
        this.on = set;
        this.nineKey = nineKey;
        this.t9Model = t9Model;
        this.dictionaryWords = dictionaryWords;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof com.melrorio.xime.ui.settings.CostFacts)) {
            return false;
        }
        com.melrorio.xime.ui.settings.CostFacts costFacts = (com.melrorio.xime.ui.settings.CostFacts) obj;
        // Set equality ignores insertion order, so {a, b} and {b, a} match. The field on must be
        // non-null, or equals and hashCode throw.
        return on.equals(costFacts.on) && nineKey == costFacts.nineKey && t9Model == costFacts.t9Model && dictionaryWords == costFacts.dictionaryWords;
    }

    @Override
    public final int hashCode() {
        // The hash starts from on.hashCode() * 31 and mixes in nineKey, t9Model and
        // dictionaryWords, the same fields that equals compares.
        return Integer.hashCode(dictionaryWords) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(on.hashCode() * 31, 31, nineKey), 31, t9Model);
    }

    @Override
    public final String toString() {
        return "CostFacts(on=" + on + ", nineKey=" + nineKey + ", t9Model=" + t9Model + ", dictionaryWords=" + dictionaryWords + ")";
    }
}
