/*
 * Provides helpers for drawing a typing-statistics card with Paint, plus a composable that shows
 * the offline model card. ellipsize and paint are static and stateless. ModelSection switches on
 * classId: the shared INSTANCE (1) forwards to MODEL_CARD (2), and that instance's branch lays out
 * a full-width column holding GuideText.OfflineModelCard. Each branch registers a restart block
 * for its group.
 */
package com.melrorio.xime.ui.settings;

import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.ZIndexModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode$Companion$Constructor$1;

import com.melrorio.xime.speech.LocalSpeechSessionLambda;

public final class TypingStatsShare {
    /**
     * INSTANCE only forwards to MODEL_CARD, and MODEL_CARD falls into the default branch that
     * draws the column.
     */
    public static final TypingStatsShare INSTANCE = new TypingStatsShare(1);
    public static final TypingStatsShare MODEL_CARD = new TypingStatsShare(2);
    // Selects which of the merged composable bodies ModelSection runs.
    public final int classId;

    public TypingStatsShare(int classId) {
        this.classId = classId;
    }

    // Shortens the text with a trailing ellipsis until it fits into maxWidth.
    public static String ellipsize(String str, Paint paint, float maxWidth) {
        if (paint.measureText(str) <= maxWidth) {
            return str;
        }
        int length = str.length();
        // Drops one character per pass from the end and measures the prefix plus the ellipsis. For
        // example, with maxWidth 50, an ellipsis 10 wide, and prefixes of length 5 and 4 measuring
        // 45 and 38, length 5 fails (55 > 50) and length 4 stops (48 ≤ 50).
        while (length > 0) {
            float measureText = paint.measureText(str, 0, length);
            if (!(paint.measureText("…") + measureText > maxWidth)) {
                break;
            }
            length--;
        }
        // If no prefix fits, length reaches 0 and the result is the ellipsis alone, even when that
        // is wider than maxWidth.
        String substring = str.substring(0, length);
        return substring.concat("…");
    }

    public static Paint paint(int color, float textSize, boolean bold) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so text drawn with this paint is anti-aliased; each
        // call returns a new Paint.
        Paint paint = new Paint(1);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

    public void ModelSection(Composer composer, int changed) {
        switch (this.classId) {
            case 1:
                GapComposer gapComposer = (GapComposer) composer;
                gapComposer.startRestartGroup(-1486420744);
                int flags = changed & 1;
                if (gapComposer.shouldExecute(flags, flags != 0)) {
                    // Forwards with a fixed changed value of 6; because 6 & 1 = 0, flags2 is 0 in
                    // the nested call.
                    MODEL_CARD.ModelSection(gapComposer, 6);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                // endRestartGroup returns null when nothing in the group can trigger
                // recomposition; otherwise a LocalSpeechSessionLambda built from this object and
                // changed becomes the group's restart block.
                RecomposeScopeImpl endRestartGroup = gapComposer.endRestartGroup();
                if (endRestartGroup != null) {
                    endRestartGroup.block = new LocalSpeechSessionLambda(this, changed, 20);
                }
                return;
            default:
                GapComposer gapComposer2 = (GapComposer) composer;
                gapComposer2.startRestartGroup(-35374142);
                int flags2 = changed & 1;
                if (gapComposer2.shouldExecute(flags2, flags2 != 0)) {
                    Modifier fillMaxWidth = SizeKt.fillMaxWidth(Modifier$Companion.$$INSTANCE, 1.0f);
                    // The column stacks its children from the top, aligned to the start edge,
                    // across the full width.
                    ColumnMeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment$Companion.Start, gapComposer2, 0);
                    int compositeKeyHash = Long.hashCode(gapComposer2.compositeKeyHashCode);
                    PersistentCompositionLocalHashMap currentCompositionLocalScope = gapComposer2.currentCompositionLocalScope();
                    Modifier materializeModifier = ZIndexModifierKt.materializeModifier(gapComposer2, fillMaxWidth);
                    ComposeUiNode.Companion_2.getClass();
                    LayoutNode$Companion$Constructor$1 constructor = ComposeUiNode$Companion.Constructor;
                    // The node is started as reusable, created on first insertion or reused
                    // otherwise, given its policy, locals, key hash and modifier, filled with the
                    // card, and closed with end(true).
                    gapComposer2.startReusableNode();
                    if (gapComposer2.inserting) {
                        gapComposer2.createNode(constructor);
                    } else {
                        gapComposer2.useNode();
                    }
                    Updater.set_impl(gapComposer2, columnMeasurePolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                    Updater.set_impl(gapComposer2, currentCompositionLocalScope, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(gapComposer2, compositeKeyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                    Updater.reconcile_impl(gapComposer2, ComposeUiNode$Companion.ApplyOnDeactivatedNodeAssertion);
                    Updater.set_impl(gapComposer2, materializeModifier, ComposeUiNode$Companion.SetModifier);
                    GuideText.OfflineModelCard(gapComposer2, 0);
                    gapComposer2.end(true);
                } else {
                    gapComposer2.skipToGroupEnd();
                }
                RecomposeScopeImpl endRestartGroup2 = gapComposer2.endRestartGroup();
                if (endRestartGroup2 != null) {
                    // Same restart hookup as the forwarding branch, with id 21 instead of 20.
                    endRestartGroup2.block = new LocalSpeechSessionLambda(this, changed, 21);
                }
                return;
        }
    }
}
