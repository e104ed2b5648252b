/*
 * Empty value type with a shared INSTANCE; equality depends only on the runtime class, so the
 * constant hash matches for every instance.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$Host {
   public static final HardwareCandidateDecision$Host INSTANCE = new HardwareCandidateDecision$Host();

   public String toString() {
      return "Host";
   }

   public int hashCode() {
      return -1051427437;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$Host)) {
         return false;
      } else {
         return true;
      }
   }
}
