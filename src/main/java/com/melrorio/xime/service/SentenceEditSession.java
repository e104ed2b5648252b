/*
 * An immutable record of one sentence edit: the input session id, the schema name, an engine
 * snapshot, and start and end indices. getOriginalCode uses the indices to cut the raw input
 * through the snapshot's boundary list, while sentence splices a replacement into the snapshot's
 * sentence text. equals and hashCode cover all five fields.
 */
package com.melrorio.xime.service;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import com.melrorio.xime.rime.RimeEngine;

import kotlin.text.StringsKt;

public final class SentenceEditSession {
    public final long inputSessionId;
    public final String schema;
    public final RimeEngine.SentenceEditSnapshot snapshot;
    public final int start;
    public final int end;

    public SentenceEditSession(long inputSessionId, String schema, RimeEngine.SentenceEditSnapshot snapshot, int start, int end) {
        this.inputSessionId = inputSessionId;
        this.schema = schema;
        this.snapshot = snapshot;
        this.start = start;
        this.end = end;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SentenceEditSession) {
                SentenceEditSession other = (SentenceEditSession) obj;
                // Compares every field; the schema and snapshot are compared with their own
                // equals.
                return this.inputSessionId == other.inputSessionId && this.schema.equals(other.schema) && this.snapshot.equals(other.snapshot) && this.start == other.start && this.end == other.end;
            }
            return false;
        }
        return true;
    }

    public final String getOriginalCode() {
        // Here start and end index the boundary list, whose entries are offsets into the input.
        // With boundaries [0,2,5,7], start 1 and end 3 return input characters 2 to 6. An index
        // outside the list throws, and so does a start boundary above the end boundary.
        return this.snapshot.getInput().substring(((Number) this.snapshot.getBoundaries().get(this.start)).intValue(), ((Number) this.snapshot.getBoundaries().get(this.end)).intValue());
    }

    public final int hashCode() {
        // Hashes the session id, schema, snapshot, start and end, in the order equals compares
        // them.
        return Integer.hashCode(this.end) + ZoomValue$$ExternalSyntheticOutline0.m(this.start, (this.snapshot.hashCode() + CameraState$Type$EnumUnboxingLocalUtility.m(Long.hashCode(this.inputSessionId) * 31, 31, this.schema)) * 31, 31);
    }

    /**
     * Here start and end act as character offsets into the sentence: for "abcde", start 1 and end
     * 3 keep "a" and "de" around replacement.
     */
    public final String sentence(String replacement) {
        // take and drop clamp to the sentence length, so an end past the sentence appends nothing
        // after the replacement. A negative start or end throws.
        return CameraState$Type$EnumUnboxingLocalUtility.m(StringsKt.take(this.snapshot.getSentence(), this.start), replacement, StringsKt.drop(this.snapshot.getSentence(), this.end));
    }

    public final String toString() {
        return "SentenceEditSession(inputSessionId=" + this.inputSessionId + ", schema=" + this.schema + ", snapshot=" + this.snapshot + ", start=" + this.start + ", end=" + this.end + ")";
    }
}
