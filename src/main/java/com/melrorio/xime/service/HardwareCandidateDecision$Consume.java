/*
 * Singleton marker with no data: toString is the bare name, and since any two instances compare
 * equal, a single constant hash satisfies the equals contract.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Consume {
   public static final HardwareCandidateDecision$Consume INSTANCE = new HardwareCandidateDecision$Consume();

   public String toString() {
      return "Consume";
   }

   public int hashCode() {
      return -25368527;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Consume)) {
         return false;
      } else {
         return true;
      }
   }
}
