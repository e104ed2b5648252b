/*
 * Decodes a three-bit mask into active flags for the bottom, left and right buttons and compares
 * them by value. For example, mask 5 has bits 1 and 4 set, so bottom and right are inactive and
 * left is active. Equality and hashing use all three flags.
 */
package com.melrorio.xime.service;

public final class VoiceButtonState {
  public final boolean bottomActive;
  public final boolean leftActive;
  public final boolean rightActive;

  /** Each set bit of the mask (1 bottom, 2 left, 4 right) marks that button as inactive. */
  public VoiceButtonState(int mask) {
    boolean bottom = (mask & 1) == 0;
    boolean left = (mask & 2) == 0;
    boolean right = (mask & 4) == 0;
    bottomActive = bottom;
    leftActive = left;
    rightActive = right;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VoiceButtonState)) return false;
    VoiceButtonState state = (VoiceButtonState) o;
    if (bottomActive != state.bottomActive) return false;
    if (leftActive != state.leftActive) return false;
    return rightActive == state.rightActive;
  }

  @Override public int hashCode() {
    // Each flag is folded in with multiplier 31, so states that differ only in which button is off
    // still hash differently.
    int result = Boolean.hashCode(bottomActive);
    result = result * 31 + Boolean.hashCode(leftActive);
    return result * 31 + Boolean.hashCode(rightActive);
  }

  @Override public String toString() {
    return "VoiceButtonState(bottomActive=" + bottomActive + ", leftActive=" + leftActive
        + ", rightActive=" + rightActive + ")";
  }
}
