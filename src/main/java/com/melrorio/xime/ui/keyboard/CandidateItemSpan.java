/*
 * Value type pairing a candidate index with a start and end position, compared field by field.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

/**
 * A candidate's index together with its start and end positions.
 */
public final class CandidateItemSpan {
    public final int end;
    public final int index;
    public final int start;

    public CandidateItemSpan(int index, int start, int end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CandidateItemSpan)) {
            return false;
        }
        CandidateItemSpan candidateItemSpan = (CandidateItemSpan) obj;
        if (this.index != candidateItemSpan.index) {
            return false;
        }
        if (this.start != candidateItemSpan.start) {
            return false;
        }
        return this.end == candidateItemSpan.end;
    }

    /**
     * Mixes the same three fields equals compares, so equal spans hash alike.
     */
    public final int hashCode() {
        return Integer.hashCode(this.end) + ZoomValue$$ExternalSyntheticOutline0.m(this.start, Integer.hashCode(this.index) * 31, 31);
    }

    public final String toString() {
        // Produces text such as CandidateItemSpan(index=2, start=10, end=14).
        return ZoomValue$$ExternalSyntheticOutline0.m(CameraState$Type$EnumUnboxingLocalUtility.m_2(this.index, this.start, "CandidateItemSpan(index=", ", start=", ", end="), this.end, ")");
    }
}
