/*
 * Three clearing scopes, each flagging composition, field or both; COMPOSITION_AND_FIELD is the
 * only one with both flags true.
 */
package com.melrorio.xime.service;

public enum ClearAllScope {
    COMPOSITION(true, false),
    COMPOSITION_AND_FIELD(true, true),
    FIELD(false, true);

    public final boolean composition;
    public final boolean field;

    ClearAllScope(boolean composition, boolean field) {
        this.composition = composition;
        this.field = field;
    }

    public final boolean getField() {
        return field;
    }
}
