/*
 * Immutable pair of booleans, connected and screenKeyboardRequested, with value equality over both
 * and a hash built from both in that order.
 */
package com.melrorio.xime.service;

public final class HardwareKeyboardDisplayState {
   public final boolean connected;
   public final boolean screenKeyboardRequested;

   public HardwareKeyboardDisplayState(boolean connected, boolean screenKeyboardRequested) {
      this.connected = connected;
      this.screenKeyboardRequested = screenKeyboardRequested;
   }

   public String toString() {
      return "HardwareKeyboardDisplayState(connected=" + this.connected + ", screenKeyboardRequested=" + this.screenKeyboardRequested + ")";
   }

   public int hashCode() {
      int connectedHash = Boolean.hashCode(this.connected);
      int requestedHash = Boolean.hashCode(this.screenKeyboardRequested);
      // With connected true and screenKeyboardRequested false the hash is 1231*31+1237 = 39398;
      // the four flag combinations give four distinct hashes.
      return connectedHash * 31 + requestedHash;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareKeyboardDisplayState)) {
         return false;
      } else {
         HardwareKeyboardDisplayState state = (HardwareKeyboardDisplayState)other;
         // connected is checked first; a mismatch in either flag alone makes the states unequal.
         if(this.connected != state.connected) {
            return false;
         } else if(this.screenKeyboardRequested != state.screenKeyboardRequested) {
            return false;
         } else {
            return true;
         }
      }
   }
}
