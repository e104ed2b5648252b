/*
 * Draws small number-pad previews and a dropdown title for settings screens as Compose content
 * lambdas. classId picks the body that invoke runs, target carries the data that body needs (a
 * ColorScheme, a MutableState holding a TrainingUiState, or a row list), and flag adjusts what is
 * drawn. Each body first checks the changed mask against the composer, then either emits its UI or
 * skips to the group end, and returns Unit.
 */
package com.melrorio.xime.ui.settings;

import androidx.camera.core.internal.ViewPorts;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.ZIndexModifierKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode$Companion$Constructor$1;

import coil.util._Bitmaps;

import com.melrorio.xime.ui.i18n.UiTextKt;
import com.melrorio.xime.ui.keyboard.NumberKeyboardLayoutKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class NumberPadOrderChoiceLambda implements Function3 {
    // Selects which of the merged lambda bodies runs.
    public final int classId;
    public final Object target;
    public final boolean flag;

    /**
     * Always builds the row-list body (classId 2, handled by the default branch), so rows must be
     * a List because that branch casts target to one.
     */
    public NumberPadOrderChoiceLambda(List rows, boolean flag) {
        this.classId = 2;
        this.target = rows;
        this.flag = flag;
    }

    /**
     * The caller must pair classId with a matching target: 0 needs a ColorScheme, 1 a MutableState
     * holding a TrainingUiState, and any other value a List, or the cast in invoke throws
     * ClassCastException.
     */
    public NumberPadOrderChoiceLambda(boolean flag, Object target, int classId) {
        this.classId = classId;
        this.flag = flag;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scopeObj, Object composerObj, Object changedObj) {
        Unit unit = Unit.INSTANCE;
        boolean shouldRun = false;
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.classId) {
            case 0:
                ColorScheme colorScheme = (ColorScheme) target;
                BoxScope boxScope = (BoxScope) scopeObj;
                Composer composer = (Composer) composerObj;
                int intValue = ((Number) changedObj).intValue();
                // Bits 0 and 4 of the changed mask decide skipping: changed 16 gives 16 & 17 = 16,
                // so shouldRun stays false, while 17 or 0 give a different value and set shouldRun
                // to true.
                if ((intValue & 17) != 16) {
                    shouldRun = true;
                }
                GapComposer gapComposer = (GapComposer) composer;
                if (gapComposer.shouldExecute(intValue & 1, shouldRun)) {
                    // flag picks the row order, NUMBER_PAD_ROWS_789 when true and NUMBER_PAD_ROWS
                    // otherwise; the preview is tinted with onSurface, and its fifth argument is
                    // true only when the surface colour is not near black.
                    List list = flag ? NumberKeyboardLayoutKt.NUMBER_PAD_ROWS_789 : NumberKeyboardLayoutKt.NUMBER_PAD_ROWS;
                    GuideText.MiniatureKeyboard_IkByU14(list, false, colorScheme.onSurface, Modifier$Companion.$$INSTANCE, !GuideText.isNearBlack_8_81llA(colorScheme.surface), false, 0.0f, false, null, gapComposer, 3120, 480);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            case 1:
                // The state is read through getValue on each run, so the title follows the bank of
                // the current TrainingUiState.
                State state = (MutableState) target;
                RowScope rowScope = (RowScope) scopeObj;
                Composer composer2 = (Composer) composerObj;
                int intValue2 = ((Number) changedObj).intValue();
                if ((intValue2 & 17) != 16) {
                    shouldRun = true;
                }
                GapComposer gapComposer2 = (GapComposer) composer2;
                if (gapComposer2.shouldExecute(intValue2 & 1, shouldRun)) {
                    // With flag set, a fixed title replaces the bank title; a dropdown arrow icon
                    // follows the text in the row.
                    UiTextKt.Text__4IGK_g(flag ? "贡献手写样本" : ((TrainingUiState) state.getValue()).bank.title, null, 0L, _Bitmaps.getSp(16), null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer2, 3072, 0, 131062);
                    IconKt.Icon_ww6aTOc_2(ViewPorts.getArrowDropDown(), "切换题库", null, 0L, gapComposer2, 48, 12);
                } else {
                    gapComposer2.skipToGroupEnd();
                }
                return unit;
            default:
                List list2 = (List) target;
                ColumnScope columnScope = (ColumnScope) scopeObj;
                Composer composer3 = (Composer) composerObj;
                int intValue3 = ((Number) changedObj).intValue();
                if ((intValue3 & 17) != 16) {
                    shouldRun = true;
                }
                GapComposer gapComposer3 = (GapComposer) composer3;
                if (gapComposer3.shouldExecute(intValue3 & 1, shouldRun)) {
                    Modifier$Companion companion = Modifier$Companion.$$INSTANCE;
                    // A full-width box 76 dp tall wraps the preview; the node is created on first
                    // insertion and reused afterwards, and its measure policy, composition locals,
                    // key hash and modifier are written before the child is emitted.
                    Modifier modifier = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 76.0f);
                    MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment$Companion.TopStart, false);
                    int compositeKeyHash = Long.hashCode(gapComposer3.compositeKeyHashCode);
                    PersistentCompositionLocalHashMap currentCompositionLocalScope = gapComposer3.currentCompositionLocalScope();
                    Modifier materializeModifier = ZIndexModifierKt.materializeModifier(gapComposer3, modifier);
                    ComposeUiNode.Companion_2.getClass();
                    LayoutNode$Companion$Constructor$1 constructor = ComposeUiNode$Companion.Constructor;
                    gapComposer3.startReusableNode();
                    if (gapComposer3.inserting) {
                        gapComposer3.createNode(constructor);
                    } else {
                        gapComposer3.useNode();
                    }
                    Updater.set_impl(gapComposer3, boxMeasurePolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                    Updater.set_impl(gapComposer3, currentCompositionLocalScope, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(gapComposer3, compositeKeyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                    Updater.reconcile_impl(gapComposer3, ComposeUiNode$Companion.ApplyOnDeactivatedNodeAssertion);
                    Updater.set_impl(gapComposer3, materializeModifier, ComposeUiNode$Companion.SetModifier);
                    // Here the colour comes from the ambient LocalColorScheme rather than from
                    // target, the second argument is true, and flag is passed down as the eighth
                    // argument.
                    GuideText.MiniatureKeyboard_IkByU14(list2, true, ((ColorScheme) gapComposer3.consume(ColorSchemeKt.LocalColorScheme)).onSurface, companion, false, false, 0.0f, flag, null, gapComposer3, 3120, 368);
                    // end(true) closes the node opened by startReusableNode; it has to come after
                    // the child so that the keyboard becomes a child of the box.
                    gapComposer3.end(true);
                } else {
                    gapComposer3.skipToGroupEnd();
                }
                return unit;
        }
    }
}
