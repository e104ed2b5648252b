/*
 * Stores every argument of one ExpressionTab call. When invoked as a Function2 with a Composer, it
 * calls ExpressionTab again with the same values, so the tab can be emitted from the stored state.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * ExpressionTab 的重组回调。
 */
public final class ExpressionTabContent implements Function2 {
  private final String label;
  private final boolean selected;
  private final long containerColor;
  private final long contentColor;
  private final Modifier modifier;
  private final String contentDescription;
  private final Function0 onClick;
  /**
   * Changed flags of the stored call; invoke sets the lowest bit and passes the result through
   * Updater.updateChangedFlags.
   */
  private final int changed;
  /**
   * Passed through unchanged on every invoke.
   */
  private final int defaultFlags;
  
    public ExpressionTabContent(String label, boolean selected, long containerColor, long contentColor, Modifier modifier, String contentDescription, Function0 onClick, int changed, int defaultFlags) {
	this.label = label;
	this.selected = selected;
	this.containerColor = containerColor;
	this.contentColor = contentColor;
	this.modifier = modifier;
	this.contentDescription = contentDescription;
	this.onClick = onClick;
	this.changed = changed;
	this.defaultFlags = defaultFlags;
	}

        @Override
        public final Object invoke(Object obj, Object obj2) {
	// Only the first argument is used, as the Composer; the result is always Unit.
	GapLightNetKt.ExpressionTab_pAZo6Ak((String)this.label, (boolean)this.selected, (long)this.containerColor, (long)this.contentColor, (Modifier)this.modifier, (String)this.contentDescription, (Function0)this.onClick, (Composer)((Composer)obj), (int)Updater.updateChangedFlags((int)(this.changed | 1)), (int)this.defaultFlags);
         return Unit.INSTANCE;
	}
	}
