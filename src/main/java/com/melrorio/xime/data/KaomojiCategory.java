/*
 * Immutable-looking value pairing a kaomoji category name with its list of faces, compared and
 * hashed by both.
 */
package com.melrorio.xime.data;

import java.util.List;

/** 一个 Kaomoji 类别：名称与表情列表。 */
public final class KaomojiCategory {
  public final String name;
  public final List<String> faces;

  /**
   * Keeps the caller's list reference, so later changes to that list change this category's
   * equality and hash.
   */
  public KaomojiCategory(String name, List<String> faces) {
    this.name = name;
    this.faces = faces;
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof KaomojiCategory)) {
      return false;
    }
    KaomojiCategory kaomojiCategory = (KaomojiCategory) obj;
    return this.name.equals(kaomojiCategory.name)
        && this.faces.equals(kaomojiCategory.faces);
  }

  public final int hashCode() {
    // Hash is name hash times 31 plus the list's hash.
    return this.faces.hashCode() + (this.name.hashCode() * 31);
  }

  public final String toString() {
    return "KaomojiCategory(name=" + this.name + ", faces=" + this.faces + ")";
  }
}
