/*
 * Mutable holder with no methods: two insertion-ordered sets plus three shift fields, all public,
 * so every change is made from outside.
 */
package com.melrorio.xime.service;

import java.util.LinkedHashSet;

public final class HardwareLanguageShortcuts {
   public final LinkedHashSet pressed = new LinkedHashSet();
   public final LinkedHashSet held = new LinkedHashSet();
   public Integer shift;
   public long shiftDownAt;
   public boolean shiftUsed;
}
