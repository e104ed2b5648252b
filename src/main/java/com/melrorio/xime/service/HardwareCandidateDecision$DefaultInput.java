/*
 * Carries no data; INSTANCE is meant for reuse, but equality is by type alone, so a separately
 * constructed instance still equals it and hashes identically.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$DefaultInput {
   public static final HardwareCandidateDecision$DefaultInput INSTANCE = new HardwareCandidateDecision$DefaultInput();

   public String toString() {
      return "DefaultInput";
   }

   public int hashCode() {
      return -142360844;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$DefaultInput)) {
         return false;
      } else {
         return true;
      }
   }
}
