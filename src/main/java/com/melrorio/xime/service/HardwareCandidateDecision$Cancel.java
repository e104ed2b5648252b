/*
 * Fieldless singleton value: INSTANCE is the shared object, yet equals accepts any instance of the
 * class, and the fixed hash keeps that consistent.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Cancel {
   public static final HardwareCandidateDecision$Cancel INSTANCE = new HardwareCandidateDecision$Cancel();

   public String toString() {
      return "Cancel";
   }

   public int hashCode() {
      return -1260689499;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Cancel)) {
         return false;
      } else {
         return true;
      }
   }
}
