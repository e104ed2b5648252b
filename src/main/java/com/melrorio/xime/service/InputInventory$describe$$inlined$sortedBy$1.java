/*
 * One comparator class serves several sort orders, and the id passed at construction picks which
 * one.
 */
package com.melrorio.xime.service;

import com.melrorio.xime.util.Preconditions;

import java.io.File;
import java.util.Comparator;

import kotlin.Pair;

// Sorts files by name, pairs by descending value, or pairs by descending key length.
public final class InputInventory$describe$$inlined$sortedBy$1 implements Comparator {
    /**
     * Id 0 orders files, ids 1 and 2 both order pairs by descending value, and any other id orders
     * pairs by key length.
     */
    public final int $r8$classId;

    public InputInventory$describe$$inlined$sortedBy$1(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.$r8$classId) {
            case 0:
                return Preconditions.compareValues(((File) left).getName(), ((File) right).getName());
            case 1:
                // The arguments are swapped so larger values sort first: pairs (a,5) and (b,9) end
                // up ordered (b,9),(a,5).
                return Preconditions.compareValues((Long) ((Pair) right).getSecond(), (Long) ((Pair) left).getSecond());
            case 2:
                return Preconditions.compareValues((Long) ((Pair) right).getSecond(), (Long) ((Pair) left).getSecond());
            default:
                // Longer keys come first, so "abc" precedes "ab". Keys of equal length compare as
                // 0, so a stable sort keeps their incoming order.
                return Integer.valueOf(((String) ((Pair) right).getFirst()).length()).compareTo(Integer.valueOf(((String) ((Pair) left).getFirst()).length()));
        }
    }
}
