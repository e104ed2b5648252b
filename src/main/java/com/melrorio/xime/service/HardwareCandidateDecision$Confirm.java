/*
 * Immutable pair of an int index and an association flag, compared field by field; two objects are
 * equal only when both fields match.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Confirm {
   public final int index;
   public final boolean association;

   public HardwareCandidateDecision$Confirm(int index, boolean association) {
      this.index = index;
      this.association = association;
   }

   public String toString() {
      return "Confirm(index=" + this.index + ", association=" + this.association + ")";
   }

   public int hashCode() {
      int indexHash = Integer.hashCode(this.index);
      int associationHash = Boolean.hashCode(this.association);
      // Standard 31-multiplier combine: index 2 with association true gives 2*31+1231 = 1293,
      // since Boolean.hashCode(true) is 1231 and false is 1237.
      return indexHash * 31 + associationHash;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Confirm)) {
         return false;
      } else {
         HardwareCandidateDecision$Confirm confirm = (HardwareCandidateDecision$Confirm)other;
         if(this.index != confirm.index) {
            return false;
         } else if(this.association != confirm.association) {
            return false;
         } else {
            return true;
         }
      }
   }
}
