/*
 * Stateless marker value exposed through INSTANCE; because it carries no fields, equals treats
 * every instance as the same value and hashCode returns one constant for all.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$CommitTyped {
   public static final HardwareCandidateDecision$CommitTyped INSTANCE = new HardwareCandidateDecision$CommitTyped();

   public String toString() {
      return "CommitTyped";
   }

   public int hashCode() {
      return -1251986648;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$CommitTyped)) {
         return false;
      } else {
         return true;
      }
   }
}
