/*
 * Keeps a growable int table indexed by adapter position, where -1 marks an empty slot, plus a
 * list of StaggeredGridLayoutManager full-span items whose positions follow the same shifts.
 * ensureSize grows the table by doubling. offsetForAddition and offsetForRemoval move both the
 * table entries and the items' positions when items are inserted or removed. clear resets
 * everything to empty without shrinking the table.
 */
package com.melrorio.xime.speech;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class Units {
    /**
     * Null until the first ensureSize; every slot not yet assigned holds -1.
     */
    public int[] positions;
    public ArrayList keys;

    public void clear() {
        if (this.positions != null) {
            Arrays.fill(this.positions, -1);
        }
        this.keys = null;
    }

    public void ensureSize(int targetSize) {
        if (this.positions == null) {
            // The first allocation has at least 11 slots, so ensureSize(3) gives length 11 and
            // ensureSize(20) gives 21.
            this.positions = new int[Math.max(targetSize, 10) + 1];
            Arrays.fill(this.positions, -1);
            return;
        }
        if (targetSize >= this.positions.length) {
            int newLength;
            // Doubles until the length exceeds targetSize; from 11 slots, a request for 30 goes to
            // 22, then 44.
            for (newLength = this.positions.length; newLength <= targetSize; newLength *= 2) {
            }
            int[] old = this.positions;
            this.positions = new int[newLength];
            System.arraycopy(old, 0, this.positions, 0, old.length);
            Arrays.fill(this.positions, old.length, this.positions.length, -1);
        }
    }

    public void offsetForAddition(int position, int itemCount) {
        if (this.positions == null || position >= this.positions.length) {
            return;
        }
        int i = position + itemCount;
        // Growing past position + itemCount keeps the copy length non-negative; entries pushed
        // beyond the end are dropped.
        ensureSize(i);
        System.arraycopy(this.positions, position, this.positions, i, (this.positions.length - position) - itemCount);
        Arrays.fill(this.positions, position, i, -1);
        if (this.keys != null) {
            for (int k = this.keys.size() - 1; k >= 0; k--) {
                StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem fullSpanItem = (StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem) this.keys.get(k);
                if (fullSpanItem.mPosition >= position) {
                    fullSpanItem.mPosition += itemCount;
                }
            }
        }
    }

    public void offsetForRemoval(int positionStart, int itemCount) {
        if (this.positions == null || positionStart >= this.positions.length) {
            return;
        }
        int i = positionStart + itemCount;
        ensureSize(i);
        // Later slots slide down over the removed range, and the freed tail is refilled with -1.
        System.arraycopy(this.positions, i, this.positions, positionStart, (this.positions.length - positionStart) - itemCount);
        Arrays.fill(this.positions, this.positions.length - itemCount, this.positions.length, -1);
        if (this.keys != null) {
            // Walks backwards so that removing an item does not skip the next one; items inside
            // [positionStart, positionStart + itemCount) are dropped, and later ones move down by
            // itemCount.
            for (int i2 = this.keys.size() - 1; i2 >= 0; i2--) {
                StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem fullSpanItem = (StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem) this.keys.get(i2);
                if (fullSpanItem.mPosition >= positionStart) {
                    if (fullSpanItem.mPosition < i) {
                        this.keys.remove(i2);
                    } else {
                        fullSpanItem.mPosition -= itemCount;
                    }
                }
            }
        }
    }
}
