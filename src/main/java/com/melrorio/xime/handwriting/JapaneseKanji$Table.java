/*
 * Holds two maps, forms and rank, which are given at construction; the class itself has no lookup
 * logic.
 */
package com.melrorio.xime.handwriting;

import java.util.HashMap;

public final class JapaneseKanji$Table {
    public final HashMap forms;
    public final HashMap rank;

    public JapaneseKanji$Table(HashMap forms, HashMap rank) {
        this.forms = forms;
        this.rank = rank;
    }
}
