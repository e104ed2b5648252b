/*
 * Data-free value reached through INSTANCE; equals checks the class alone after the identity
 * shortcut, and hashCode returns one constant so equal objects always share a hash.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$MoveCursor {
   public static final HardwareCandidateDecision$MoveCursor INSTANCE = new HardwareCandidateDecision$MoveCursor();

   public String toString() {
      return "MoveCursor";
   }

   public int hashCode() {
      return -1710815694;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$MoveCursor)) {
         return false;
      } else {
         return true;
      }
   }
}
