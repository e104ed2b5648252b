/*
 * A two-argument composable callback with three variants; each constructor fixes the variant and
 * fills the shared fields. Variants 0 and 2 pass their fields straight to
 * CaptionFloat.SoundRibbon_cf5BqRc and InfoPanelKt.HardwareStripTools_cf5BqRc, with fixed changed
 * flags. Variant 1 reads the caller's changed bits itself to decide whether to compose or skip.
 * When composing with a known size, it emits a Row layout node whose modifier is constrained by
 * the size's width and height, then places a SelectionHandleIcon inside. With an unspecified size
 * it draws the icon directly on the given modifier. Both paths remember a position lambda that is
 * rebuilt when the provider instance changes.
 */
package com.melrorio.xime.ui.caption;

import androidx.compose.foundation.layout.Arrangement$End$1;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowMeasurePolicy;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.text.selection.AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5;
import androidx.compose.foundation.text.selection.OffsetProvider;
import androidx.compose.foundation.text.selection.SimpleLayoutKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.ZIndexModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode$Companion$Constructor$1;
import androidx.compose.ui.unit.DpSize;

import com.melrorio.xime.ui.keyboard.InfoPanelKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** 重组回调：0 = SoundRibbon，1 = 选择手柄，2 = HardwareStripTools。 */
public final class SoundRibbonKt$$ExternalSyntheticLambda1 implements Function2 {
    /**
     * Fixed by the constructor; 0 and 1 have their own cases, and any other value takes the tools
     * branch.
     */
    public final int classId;
    /**
     * The handle's DpSize in variant 1; in variants 0 and 2, the long their constructors receive
     * as color.
     */
    public final long packedValue;
    /**
     * isLeft in variant 1, active in variant 0, enabled in variant 2.
     */
    public final boolean flag;
    /**
     * A Modifier in variants 0 and 1, the composable content in variant 2; invoke reads it as
     * second.
     */
    public final Object modifierOrContent;
    /**
     * The level array in variant 0, the OffsetProvider in variant 1, a Function0 in variant 2;
     * invoke reads it as first.
     */
    public final Object payload;

    public SoundRibbonKt$$ExternalSyntheticLambda1(long size, boolean isLeft, Modifier modifier,
            OffsetProvider provider) {
        classId = 1;
        packedValue = size;
        flag = isLeft;
        modifierOrContent = modifier;
        payload = provider;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int id = classId;
        Unit unit = Unit.INSTANCE;
        Object second = modifierOrContent;
        Object first = payload;
        switch (id) {
            case 0:
                {
                    float[] levels = (float[]) first;
                    Modifier modifier = (Modifier) second;
                    Composer composer = (Composer) composerArg;
                    ((Integer) changedArg).getClass();
                    // changedArg is only cast here. The callee always receives
                    // updateChangedFlags(1), not the caller's bits.
                    int updateChangedFlags = Updater.updateChangedFlags(1);
                    CaptionFloat.SoundRibbon_cf5BqRc(levels, flag, packedValue, modifier, composer,
                            updateChangedFlags);
                    return unit;
                }
            case 1:
                {
                    Modifier modifier = (Modifier) second;
                    OffsetProvider provider = (OffsetProvider) first;
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    // shouldRun is false only when the low two bits are exactly 2: changed 6 gives
                    // false and changed 7 gives true. Together with the low bit, shouldExecute
                    // then chooses between composing and skipping to the group end.
                    boolean shouldRun = (changed & 3) != 2;
                    int lowBit = changed & 1;
                    GapComposer gapComposer = (GapComposer) composer;
                    if (gapComposer.shouldExecute(lowBit, shouldRun)) {
                        long size = packedValue;
                        boolean isLeft = flag;
                        NeverEqualPolicy empty = Composer$Companion.Empty;
                        // 9205357640488583168L 即 DpSize.Unspecified
                        if (size != 9205357640488583168L) {
                            gapComposer.startReplaceGroup(3458246);
                            // The horizontal arrangement flips with the side: isLeft picks
                            // Right_2, otherwise Left_2.
                            Arrangement$End$1 arrangement = isLeft ? OffsetKt.Right_2 : OffsetKt.Left_2;
                            Modifier sizedModifier = SizeKt.requiredSizeIn_qDBjuR0$default(modifier,
                                    DpSize.getWidth_D9Ej5fM(size), DpSize.getHeight_D9Ej5fM(size), 0.0F, 0.0F, 12);
                            RowMeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(arrangement, Alignment$Companion.Top,
                                    gapComposer, 0);
                            int hashCode = Long.hashCode(gapComposer.compositeKeyHashCode);
                            PersistentCompositionLocalHashMap locals = gapComposer.currentCompositionLocalScope();
                            Modifier materialized = ZIndexModifierKt.materializeModifier(gapComposer, sizedModifier);
                            ComposeUiNode.Companion_2.getClass();
                            LayoutNode$Companion$Constructor$1 constructor = ComposeUiNode$Companion.Constructor;
                            // The Row's node is emitted directly. A new node is created while
                            // inserting and the existing one is reused otherwise. Its measure
                            // policy, composition locals, key hash and modifier are then written
                            // in this order.
                            gapComposer.startReusableNode();
                            if (gapComposer.inserting) {
                                gapComposer.createNode(constructor);
                            } else {
                                gapComposer.useNode();
                            }
                            Updater.set_impl(gapComposer, rowPolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                            Updater.set_impl(gapComposer, locals, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                            Updater.set_impl(gapComposer, hashCode, ComposeUiNode$Companion.SetCompositeKeyHash);
                            Updater.reconcile_impl(gapComposer, ComposeUiNode$Companion.ApplyOnDeactivatedNodeAssertion);
                            Updater.set_impl(gapComposer, materialized, ComposeUiNode$Companion.SetModifier);
                            // The lambda is rebuilt only when the provider instance changed or
                            // nothing is remembered yet; otherwise it is kept across
                            // recompositions.
                            boolean changedInstance = gapComposer.changedInstance(provider);
                            Object remembered = gapComposer.rememberedValue();
                            if (changedInstance || remembered == empty) {
                                remembered = new AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5(provider, 0);
                                gapComposer.updateRememberedValue(remembered);
                            }
                            Function0 function = (Function0) remembered;
                            // The icon gets the bare Modifier, because the caller's modifier
                            // already went to the row.
                            SimpleLayoutKt.SelectionHandleIcon(Modifier$Companion.$$INSTANCE, function, isLeft,
                                    gapComposer, 6);
                            // end(true) closes the node started above; end(false) closes the
                            // replace group.
                            gapComposer.end(true);
                            gapComposer.end(false);
                        } else {
                            // Without a size no row is emitted. The icon takes the caller's
                            // modifier itself, and the remembered lambda is built with 1 instead
                            // of 0.
                            gapComposer.startReplaceGroup(4389176);
                            boolean changedInstance = gapComposer.changedInstance(provider);
                            Object remembered = gapComposer.rememberedValue();
                            if (changedInstance || remembered == empty) {
                                remembered = new AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5(provider, 1);
                                gapComposer.updateRememberedValue(remembered);
                            }
                            SimpleLayoutKt.SelectionHandleIcon(modifier, (Function0) remembered, isLeft, gapComposer,
                                    0);
                            gapComposer.end(false);
                        }
                    } else {
                        // Nothing is recomposed; the group's previous output stays in place.
                        gapComposer.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    Function0 function = (Function0) first;
                    ComposableLambdaImpl content = (ComposableLambdaImpl) second;
                    Composer composer = (Composer) composerArg;
                    ((Integer) changedArg).getClass();
                    // As in variant 0, fixed flags replace the caller's changed bits.
                    int updateChangedFlags = Updater.updateChangedFlags(27655);
                    InfoPanelKt.HardwareStripTools_cf5BqRc(flag, packedValue, function, content, composer,
                            updateChangedFlags);
                    return unit;
                }
        }
    }

    public SoundRibbonKt$$ExternalSyntheticLambda1(boolean enabled, long color, Function0 function,
            ComposableLambdaImpl content, int changed) {
        classId = 2;
        flag = enabled;
        packedValue = color;
        payload = function;
        modifierOrContent = content;
    }

    /**
     * Variant 0 stores the levels in payload and the modifier in modifierOrContent, matching how
     * invoke's case 0 reads first and second.
     */
    public SoundRibbonKt$$ExternalSyntheticLambda1(float[] levels, boolean active, long color, Modifier modifier,
            int changed) {
        classId = 0;
        payload = levels;
        flag = active;
        packedValue = color;
        modifierOrContent = modifier;
    }
}
