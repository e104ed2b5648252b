/*
 * Immutable pair of a clipboard record id and an int import outcome code, with equality and
 * hashing over both fields.
 */
package com.melrorio.xime.clipboard.db;

/** 导入一行剪贴板记录的结果：记录 id 与导入结果码。 */
public final class ClipboardImportRow {

  public final long id;
  public final int outcome;

  /**
   * Takes outcome before id, the reverse of the field order, so positional callers must not swap
   * them.
   */
  public ClipboardImportRow(int outcome, long id) {
    this.id = id;
    this.outcome = outcome;
  }

  public String toString() {
    return "ClipboardImportRow(id=" + this.id + ", outcome=" + this.outcome + ")";
  }

  public int hashCode() {
    // The hash is id hash times 31 plus outcome; id 2 with outcome 1 gives 2*31+1 = 63.
    return Integer.hashCode(this.outcome) + (Long.hashCode(this.id) * 31);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ClipboardImportRow)) {
      return false;
    }
    ClipboardImportRow clipboardImportRow = (ClipboardImportRow) other;
    return this.id == clipboardImportRow.id && this.outcome == clipboardImportRow.outcome;
  }
}
