/*
 * Function2 callbacks that emit a hint composable again from a captured text, color and modifier,
 * with the branch chosen by caseId.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import com.melrorio.xime.ui.settings.GuideText;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 提示文本的重组回调：caseId 为 0 时是 PanelEmptyHint，否则是 UnavailableNote。
 */
public final class ExpressionPanelBarContent implements Function2 {
  private final int caseId;
  private final String text;
  private final long color;
  private final Modifier modifier;
  
    public ExpressionPanelBarContent(String text, long color, Modifier modifier, int i, int i1) {
	// caseId comes from the last constructor argument.
	this.caseId = i1;
	this.text = text;
	this.color = color;
	this.modifier = modifier;
	}

        @Override
        public final Object invoke(Object obj, Object obj2) {
	Composer composer;
	Modifier modifier;
	String str;
	Unit unit;
	switch (this.caseId) {
	case 0:
	   composer = (Composer)obj;
	   // Each branch passes its own fixed value through Updater.updateChangedFlags as the changed
	   // flags for its composable.
	   int updateChangedFlags = Updater.updateChangedFlags(391);
	   unit = Unit.INSTANCE;
	   String str2 = (String)this.text;
	   long color = this.color;
	   modifier = this.modifier;
	   GapLightNetKt.PanelEmptyHint_3IgeMak(str2, color, modifier, (Composer)composer, (int)updateChangedFlags);
	   return unit;
	default:
	   composer = (Composer)obj;
	   int updateChangedFlags2 = Updater.updateChangedFlags(1);
	   unit = Unit.INSTANCE;
	   str = (String)this.text;
	   long color2 = this.color;
	   modifier = this.modifier;
	   GuideText.UnavailableNote_iJQMabo(str, color2, modifier, (Composer)composer, (int)updateChangedFlags2);
	   return unit;
	}
	}
	}
