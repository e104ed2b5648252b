/*
 * Holds one immutable setup-list entry with value semantics: equality and the hash both cover all
 * six fields, and the text form shows the numeric source as a label instead of its raw number.
 */
package com.melrorio.xime.model;

/**
 * 一条安装清单项。
 *
 * [source]：1 = ON_PHONE，2 = IN_PACKAGE，3 = DOWNLOAD，其余视为未设置。
 */
public final class SetupItem {
    public final String id;
    public final String title;
    public final String reason;
    public final long bytes;
    public final int source;
    public final String modelName;

    public SetupItem(String id, String title, String reason, long bytes, int source, String modelName) {
        this.id = id;
        this.title = title;
        this.reason = reason;
        this.bytes = bytes;
        this.source = source;
        this.modelName = modelName;
    }

    /**
     * The same instance short-circuits to true; anything that is not a SetupItem, null included,
     * gives false; otherwise strings compare with equals and the numbers with ==.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SetupItem) {
                SetupItem that = (SetupItem) o;
                if (this.id.equals(that.id)
                        && this.title.equals(that.title)
                        && this.reason.equals(that.reason)
                        && this.bytes == that.bytes
                        && this.source == that.source
                        && this.modelName.equals(that.modelName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so items that are equal under
        // equals always get the same hash; source is added as its raw int.
        int result = this.id.hashCode();
        result = 31 * result + this.title.hashCode();
        result = 31 * result + this.reason.hashCode();
        result = 31 * result + Long.hashCode(this.bytes);
        result = 31 * result + this.source;
        result = 31 * result + this.modelName.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        String sourceLabel;
        // Only 1, 2 and 3 have labels, so a value such as 0 or 4 prints as source=null.
        switch (this.source) {
            case 1: sourceLabel = "ON_PHONE"; break;
            case 2: sourceLabel = "IN_PACKAGE"; break;
            case 3: sourceLabel = "DOWNLOAD"; break;
            default: sourceLabel = "null";
        }
        return "SetupItem(id=" + this.id + ", title=" + this.title + ", reason=" + this.reason +
                ", bytes=" + this.bytes + ", source=" + sourceLabel + ", modelName=" + this.modelName + ")";
    }
}
