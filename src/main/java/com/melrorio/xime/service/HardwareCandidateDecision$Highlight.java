/*
 * Immutable wrapper around a single int index, equal to another Highlight exactly when the indexes
 * match.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Highlight {
   public final int index;

   public HardwareCandidateDecision$Highlight(int index) {
      this.index = index;
   }

   public String toString() {
      return "Highlight(index=" + this.index + ")";
   }

   public int hashCode() {
      // Integer.hashCode returns the value itself, so an index of 5 hashes to 5 and equal objects
      // always share a hash.
      return Integer.hashCode(this.index);
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Highlight)) {
         return false;
      } else {
         HardwareCandidateDecision$Highlight highlight = (HardwareCandidateDecision$Highlight)other;
         if(this.index != highlight.index) {
            return false;
         } else {
            return true;
         }
      }
   }
}
