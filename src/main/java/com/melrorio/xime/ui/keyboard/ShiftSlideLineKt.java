/*
 * Holds the composition local for key drag space and two Compose functions that draw a line on a
 * Canvas: one for shift-slide targets and one for candidate drop targets. Both follow the same
 * path. They record which arguments changed in a dirty mask and skip when nothing did. Otherwise
 * they reuse or rebuild a remembered draw block and hand it to Canvas. Finally they register a
 * restart action that replays the call. They differ only in the group key, the test tag, the
 * target type, and the selector (3 or 4) passed to the shared draw-block class.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.foundation.ImageKt;
import androidx.compose.material3.IconKt$$ExternalSyntheticLambda1;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class ShiftSlideLineKt {
    /**
     * When no provider is present, the default comes from the factory built in the static block.
     * Because this is a static local, providing a new value recomposes everything under the
     * provider.
     */
    public static final StaticProvidableCompositionLocal LocalKeyDragSpace;

    static {
        // Selector 8 of the shared factory class supplies this local's default. The shift-slide
        // targets local uses 9.
        ToolPanelKt$$ExternalSyntheticLambda9 defaultFactory = new ToolPanelKt$$ExternalSyntheticLambda9(8);
        LocalKeyDragSpace = new StaticProvidableCompositionLocal(defaultFactory);
    }

    public static final StaticProvidableCompositionLocal getLocalKeyDragSpace() {
        return LocalKeyDragSpace;
    }

    public static final void ShiftSlideLine_FNF3uiM(ShiftSlideTargets state, Function0 onCommit, long color,
            Modifier modifier, Composer composer, int changed) {
        GapComposer composerStartRestartGroup = (GapComposer) composer;
        composerStartRestartGroup.startRestartGroup(1331051461);
        // Bits 1 to 3 hold the state's status: 4 means changed and 2 means the same. The state is
        // always queried here, and the result is ORed with the caller's flags.
        int dirty = changed | (composerStartRestartGroup.changedInstance(state) ? 4 : 2);
        // onCommit is queried only when the caller left its bit pair (mask 48) empty. Otherwise
        // the caller's 16 or 32 is kept.
        if ((changed & 48) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(onCommit) ? 32 : 16;
        }
        // color sets 256 (changed) or 128 (same), and modifier sets 2048 or 1024 in the same way.
        dirty = dirty | (composerStartRestartGroup.changed(color) ? 256 : 128)
                | (composerStartRestartGroup.changed(modifier) ? 2048 : 1024);
        // Mask 1171 keeps the four "same" bits plus bit 0. A result of 1170 means every argument
        // was reported the same and bit 0 is clear, so the body may be skipped. For example, with
        // only state changed, dirty is 1172, the mask gives 1168, and the body runs.
        if (composerStartRestartGroup.shouldExecute((dirty & 1171) != 1170, dirty & 1)) {
            Modifier modifierTestTag = TestTagKt.testTag(modifier, "shift-slide-line");
            // The draw block is rebuilt when state, onCommit or color changed. modifier is left
            // out because it goes to Canvas and is not captured by the block.
            boolean invalid = ((dirty & 14) == 4 || composerStartRestartGroup.changedInstance(state))
                    | ((dirty & 112) == 32) | ((dirty & 896) == 256);
            Object objRememberedValue = composerStartRestartGroup.rememberedValue();
            // Composer$Companion.Empty shows that nothing has been remembered yet, as on the first
            // composition.
            if (invalid || objRememberedValue == Composer$Companion.Empty) {
                // Built with selector 3 (the candidate line uses 4), together with state, onCommit
                // and color.
                SideRailKt$$ExternalSyntheticLambda1 drawLine = new SideRailKt$$ExternalSyntheticLambda1(state,
                        onCommit, color, 3);
                composerStartRestartGroup.updateRememberedValue(drawLine);
                objRememberedValue = drawLine;
            }
            // Canvas gets the test-tagged modifier and the cached draw block. The trailing 0 is
            // Canvas's own changed mask.
            ImageKt.Canvas(modifierTestTag, (Function1) objRememberedValue, composerStartRestartGroup, 0);
        } else {
            // Skipping leaves the output from the previous composition in place.
            composerStartRestartGroup.skipToGroupEnd();
        }
        // A non-null scope needs a block to call when it is invalidated, set just below.
        RecomposeScopeImpl recomposeScope = composerStartRestartGroup.endRestartGroup();
        if (recomposeScope != null) {
            // Re-invokes this composable with the same arguments when the scope recomposes.
            recomposeScope.block = new IconKt$$ExternalSyntheticLambda1(state, onCommit, color, modifier, changed);
        }
    }

    /**
     * Same steps as ShiftSlideLine_FNF3uiM, but for CandidateDropTargets, with its own group key,
     * test tag and draw selector.
     */
    public static final void CandidateDragLine_FNF3uiM(CandidateDropTargets state, Function0 onCommit, long color,
            Modifier modifier, Composer composer, int changed) {
        GapComposer composerStartRestartGroup = (GapComposer) composer;
        composerStartRestartGroup.startRestartGroup(1981953220);
        int dirty = changed | (composerStartRestartGroup.changedInstance(state) ? 4 : 2);
        if ((changed & 48) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(onCommit) ? 32 : 16;
        }
        dirty = dirty | (composerStartRestartGroup.changed(color) ? 256 : 128)
                | (composerStartRestartGroup.changed(modifier) ? 2048 : 1024);
        if (composerStartRestartGroup.shouldExecute((dirty & 1171) != 1170, dirty & 1)) {
            Modifier modifierTestTag = TestTagKt.testTag(modifier, "candidate-drag-line");
            // Here the cached draw lambda is keyed on state, onCommit and color.
            boolean invalid = ((dirty & 14) == 4 || composerStartRestartGroup.changedInstance(state))
                    | ((dirty & 112) == 32) | ((dirty & 896) == 256);
            Object objRememberedValue = composerStartRestartGroup.rememberedValue();
            if (invalid || objRememberedValue == Composer$Companion.Empty) {
                SideRailKt$$ExternalSyntheticLambda1 drawLine = new SideRailKt$$ExternalSyntheticLambda1(state,
                        onCommit, color, 4);
                composerStartRestartGroup.updateRememberedValue(drawLine);
                objRememberedValue = drawLine;
            }
            ImageKt.Canvas(modifierTestTag, (Function1) objRememberedValue, composerStartRestartGroup, 0);
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        RecomposeScopeImpl recomposeScope = composerStartRestartGroup.endRestartGroup();
        if (recomposeScope != null) {
            // Re-invokes this composable with the same arguments when the scope recomposes.
            recomposeScope.block = new ShiftSlideLineKt$$ExternalSyntheticLambda4(state, onCommit, color, modifier,
                    changed);
        }
    }
}
