/*
 * Field-free marker: any object of this class equals any other, identity is only a shortcut, and
 * the hash is one fixed number to stay consistent with that.
 */
package com.melrorio.xime.service;

public final class HardwareCandidateDecision$LiteralSpace {
   public static final HardwareCandidateDecision$LiteralSpace INSTANCE = new HardwareCandidateDecision$LiteralSpace();

   public String toString() {
      return "LiteralSpace";
   }

   public int hashCode() {
      return -1424465278;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCandidateDecision$LiteralSpace)) {
         return false;
      } else {
         return true;
      }
   }
}
