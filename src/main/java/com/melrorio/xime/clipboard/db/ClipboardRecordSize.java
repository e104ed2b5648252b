/*
 * Immutable pair of a clipboard record id and its size in bytes, with equality and hashing over
 * both fields.
 */
package com.melrorio.xime.clipboard.db;

/** 单条记录的大小：记录 id 与字节数。 */
public final class ClipboardRecordSize {

  public final long id;
  public final long bytes;

  public ClipboardRecordSize(long id, long bytes) {
    this.id = id;
    this.bytes = bytes;
  }

  public String toString() {
    return "ClipboardRecordSize(id=" + this.id + ", bytes=" + this.bytes + ")";
  }

  public int hashCode() {
    // The hash is id hash times 31 plus bytes hash; id 3 with 10 bytes gives 3*31+10 = 103.
    return Long.hashCode(this.bytes) + (Long.hashCode(this.id) * 31);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ClipboardRecordSize)) {
      return false;
    }
    ClipboardRecordSize clipboardRecordSize = (ClipboardRecordSize) other;
    // Two sizes match only when both id and byte count are equal.
    return this.id == clipboardRecordSize.id && this.bytes == clipboardRecordSize.bytes;
  }
}
