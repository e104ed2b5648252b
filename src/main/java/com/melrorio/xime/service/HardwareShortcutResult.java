package com.melrorio.xime.service;

import com.melrorio.xime.settings.LanguageSwitchMode;

/**
 * Result of hardware keyboard shortcut processing.
 * Indicates whether the event should be consumed and what action to perform.
 */
public final class HardwareShortcutResult {
   public final boolean consume;
   public final LanguageSwitchMode switchMode;
   public final int tool;

   /** Set bits of defaultsMask replace the matching argument with its default (false, null, 0). */
   public HardwareShortcutResult(boolean consume, LanguageSwitchMode switchMode, int tool, int defaultsMask) {
      // Bit 1 defaults consume, bit 2 switchMode and bit 4 tool; for example, mask 6 keeps only
      // consume.
      this.consume = (defaultsMask & 1) != 0 ? false : consume;
      this.switchMode = (defaultsMask & 2) != 0 ? null : switchMode;
      this.tool = (defaultsMask & 4) != 0 ? 0 : tool;
   }

   @Override
   public String toString() {
      String input;
      // Codes 1 to 4 map to tool names; 0 and any other value print as null.
      switch (this.tool) {
         case 1:
            input = "PUNCTUATION";
            break;
         case 2:
            input = "CLIPBOARD";
            break;
         case 3:
            input = "MICROPHONE";
            break;
         case 4:
            input = "SYMBOL";
            break;
         default:
            input = "null";
      }

      return "HardwareShortcutResult(consume=" + this.consume + ", switchMode=" + this.switchMode + ", tool=" + input + ")";
   }

   // tool holds the tool's ordinal plus one, 0 meaning no tool
   public int hashCode() {
      // Results that are equal always share the same tool, so offsetting it by one keeps the hash
      // consistent with equals.
      return ((Boolean.hashCode(this.consume)
            * 31
            + (this.switchMode == null ? 0 : this.switchMode.hashCode()))
            * 31)
            + (this.tool != 0 ? this.tool - 1 : 0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HardwareShortcutResult)) {
         return false;
      } else {
         HardwareShortcutResult result = (HardwareShortcutResult)other;
         // All three fields must match; switchMode is compared by reference.
         return this.consume != result.consume ? false :
               (this.switchMode != result.switchMode ? false
               : this.tool == result.tool)
               ? true : false;
      }
   }
}
