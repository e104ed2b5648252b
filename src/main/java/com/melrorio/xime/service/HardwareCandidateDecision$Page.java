/*
 * Immutable value of an int direction and a wholeWindow flag, with equality and hashing over both
 * fields in that order.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Page {
   public final int direction;
   public final boolean wholeWindow;

   public HardwareCandidateDecision$Page(int direction, boolean wholeWindow) {
      this.direction = direction;
      this.wholeWindow = wholeWindow;
   }

   public String toString() {
      return "Page(direction=" + this.direction + ", wholeWindow=" + this.wholeWindow + ")";
   }

   public int hashCode() {
      int directionHash = Integer.hashCode(this.direction);
      int wholeWindowHash = Boolean.hashCode(this.wholeWindow);
      // Direction -1 with wholeWindow false hashes to -1*31+1237 = 1206, and with true to -31+1231
      // = 1200, so the flag always changes the hash for a given direction.
      return directionHash * 31 + wholeWindowHash;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Page)) {
         return false;
      } else {
         HardwareCandidateDecision$Page page = (HardwareCandidateDecision$Page)other;
         if(this.direction != page.direction) {
            return false;
         } else if(this.wholeWindow != page.wholeWindow) {
            return false;
         } else {
            return true;
         }
      }
   }
}
