/*
 * Pairs a package name with a field id as a value key; equality and hashing both use both parts,
 * so it can be used as a hash map key.
 */
package com.melrorio.xime.service;

public final class VoiceFieldKey {
  public final String packageName;
  public final int fieldId;

  public VoiceFieldKey(String packageName, int fieldId) {
    this.packageName = packageName;
    this.fieldId = fieldId;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VoiceFieldKey)) return false;
    VoiceFieldKey key = (VoiceFieldKey) o;
    // packageName must be non-null, since equals and hashCode call methods on it.
    return packageName.equals(key.packageName) && fieldId == key.fieldId;
  }

  @Override public int hashCode() {
    return packageName.hashCode() * 31 + Integer.hashCode(fieldId);
  }

  @Override public String toString() {
    return "VoiceFieldKey(packageName=" + packageName + ", fieldId=" + fieldId + ")";
  }
}
