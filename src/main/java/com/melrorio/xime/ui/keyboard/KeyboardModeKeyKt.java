/*
 * Renders one keyboard mode slot as a composable key and defines two composition locals that shape
 * it. KeyboardModeKey_fkgVaNY gets the slot's label and action from MapsKt__MapsKt.modeSlotTarget,
 * using the mode, the slot index and the string in LocalTextModeLabel. It then provides a null
 * LocalKeyboardPunctuation to its content. Inside, a slot whose action is "symbol" and that has
 * both shift-slide targets and a slide callback becomes a CtrlSymbolKeyButton_RthmjJA with a hold
 * delay from LocalKeyboardInputPreferences; every other slot becomes a plain KeyButton_2E1btjA.
 * Both paths call onAction with the target's action on click, and the function follows the Compose
 * restart-group protocol so it can skip unchanged calls and re-register itself for recomposition.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.Thread_jvmKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;
import androidx.compose.ui.semantics.SemanticsModifierKt;
import androidx.compose.ui.unit.TextUnit;

import coil.util._Bitmaps;

import com.melrorio.xime.keyboard.KeyboardModeTarget;
import com.melrorio.xime.ocr.OcrCameraPanelKt$$ExternalSyntheticLambda18;

import kotlin.Unit;
import kotlin.collections.MapsKt__MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;

public abstract class KeyboardModeKeyKt {
    /**
     * Exposed through getLocalModeSlotWeight; its default comes from the
     * KeyHintsKt$$ExternalSyntheticLambda0 built with id 20 in the static block.
     */
    public static final StaticProvidableCompositionLocal LocalModeSlotWeight;
    /**
     * Read and cast to String by KeyboardModeKey_fkgVaNY, then handed to modeSlotTarget, so a
     * provided value must be a String or null or the cast fails; its default comes from id 21.
     */
    public static final StaticProvidableCompositionLocal LocalTextModeLabel;

    static {
        KeyHintsKt$$ExternalSyntheticLambda0 modeSlotWeightDefault = new KeyHintsKt$$ExternalSyntheticLambda0(20);
        LocalModeSlotWeight = new StaticProvidableCompositionLocal(modeSlotWeightDefault);
        KeyHintsKt$$ExternalSyntheticLambda0 textModeLabelDefault = new KeyHintsKt$$ExternalSyntheticLambda0(21);
        LocalTextModeLabel = new StaticProvidableCompositionLocal(textModeLabelDefault);
    }

    /**
     * The three trailing ints are masks: changedFlags and changedFlags1 hold a 3-bit slot per
     * argument saying whether the caller already knows it changed, and defaultFlags marks omitted
     * arguments (2 for mode, 1024 for shiftSlideTargets, 2048 for onShiftSlide).
     */
    public static final void KeyboardModeKey_fkgVaNY(final int slotIndex, int mode, final Function1 onAction, final long backgroundColor, final long textColor, final Modifier modifier, final Function1 onPress, final boolean isActive, final float cornerRadius, final float elevation, ShiftSlideTargets shiftSlideTargets, Function1 onShiftSlide, Composer composer, final int changedFlags, final int changedFlags1, final int defaultFlags) {
        ShiftSlideTargets shiftSlideTargets2;
        Function1 onShiftSlide2;
        GapComposer gapComposer = (GapComposer) composer;
        gapComposer.startRestartGroup(1870133438);
        int dirty;
        // When the caller gives no change info (mask 6 clear), the composer compares slotIndex
        // itself: 4 means changed, 2 means same, so a new index with changedFlags 0 gives dirty 4.
        if ((changedFlags & 6) == 0) {
            dirty = (gapComposer.changed(slotIndex) ? 4 : 2) | changedFlags;
        } else {
            dirty = changedFlags;
        }
        int modeDefault = defaultFlags & 2;
        if (modeDefault != 0) {
            dirty |= 48;
        } else if ((changedFlags & 48) == 0) {
            // Mode is compared through ZoomValue$$ExternalSyntheticOutline0.ordinal, with 0 mapped
            // to -1 so it still compares as a plain int.
            dirty |= gapComposer.changed(mode == 0 ? -1 : ZoomValue$$ExternalSyntheticOutline0.ordinal(mode)) ? 32 : 16;
        }
        if ((changedFlags & 384) == 0) {
            dirty |= gapComposer.changedInstance(onAction) ? 256 : 128;
        }
        if ((changedFlags & 3072) == 0) {
            dirty |= gapComposer.changed(backgroundColor) ? 2048 : 1024;
        }
        if ((changedFlags & 24576) == 0) {
            dirty |= gapComposer.changed(textColor) ? 16384 : 8192;
        }
        if ((changedFlags & 196608) == 0) {
            dirty |= gapComposer.changed(modifier) ? 131072 : 65536;
        }
        if ((changedFlags & 1572864) == 0) {
            dirty |= gapComposer.changedInstance(onPress) ? 1048576 : 524288;
        }
        if ((changedFlags & 12582912) == 0) {
            dirty |= gapComposer.changed(isActive) ? 8388608 : 4194304;
        }
        if ((changedFlags & 100663296) == 0) {
            dirty |= gapComposer.changed(cornerRadius) ? 67108864 : 33554432;
        }
        if ((changedFlags & 805306368) == 0) {
            dirty |= gapComposer.changed(elevation) ? 536870912 : 268435456;
        }
        int targetsDefault = defaultFlags & 1024;
        int dirty1;
        // Omitted arguments get both bits of their slot set (6 here, 48 for onShiftSlide), so they
        // are not compared.
        if (targetsDefault != 0) {
            dirty1 = changedFlags1 | 6;
        } else if ((changedFlags1 & 6) == 0) {
            // Bit 8 of changedFlags1 selects identity comparison through changedInstance;
            // otherwise changed compares the targets by equality.
            dirty1 = changedFlags1 | (((changedFlags1 & 8) == 0 ? gapComposer.changed(shiftSlideTargets) : gapComposer.changedInstance(shiftSlideTargets)) ? 4 : 2);
        } else {
            dirty1 = changedFlags1;
        }
        int onShiftSlideDefault = defaultFlags & 2048;
        if (onShiftSlideDefault != 0) {
            dirty1 |= 48;
        } else if ((changedFlags1 & 48) == 0) {
            dirty1 |= gapComposer.changedInstance(onShiftSlide) ? 32 : 16;
        }
        // 306783378 is 0b010 in each of the ten 3-bit slots of dirty, meaning every argument is
        // known unchanged, and 18 is the same for the two slots of dirty1. The body runs if any
        // slot differs or bit 0 is set; for example, a changed isActive puts 0b100 in its slot,
        // the masked value no longer matches, and the key recomposes.
        if (gapComposer.shouldExecute(dirty & 1, (dirty & 306783379) != 306783378 || (dirty1 & 19) != 18)) {
            // Omitted arguments fall back to their defaults.
            if (modeDefault != 0) {
                mode = 1;
            }
            // Both default to null, which routes the key to the plain branch below.
            final ShiftSlideTargets targets = targetsDefault != 0 ? null : shiftSlideTargets;
            final Function1 slideAction = onShiftSlideDefault != 0 ? null : onShiftSlide;
            // The label and action depend on the mode, the index and the text-mode label provided
            // by an enclosing LocalTextModeLabel.
            final KeyboardModeTarget modeSlotTarget = MapsKt__MapsKt.modeSlotTarget(mode, slotIndex, (String) gapComposer.consume(LocalTextModeLabel));
            // Content runs with LocalKeyboardPunctuation provided as null, so keys drawn inside
            // read null for that local.
            Updater.CompositionLocalProvider(KeyboardPunctuationKt.LocalKeyboardPunctuation.defaultProvidedValue$runtime(null), Thread_jvmKt.rememberComposableLambda(346553342, new Function2() {
                @Override
                public final Object invoke(Object composerArg, Object changedArg) {
                    Composer composer3 = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    GapComposer gapComposer3 = (GapComposer) composer3;
                    if (gapComposer3.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                        NeverEqualPolicy empty = Composer$Companion.Empty;
                        // Only a "symbol" action with both targets and slideAction present gets
                        // the slide-capable button; if either is missing, even the symbol slot
                        // falls back to the plain key.
                        if (targets != null && slideAction != null && modeSlotTarget.action.equals("symbol")) {
                            // The two branches use different replace-group keys, so switching
                            // branches drops the other branch's remembered callbacks instead of
                            // reusing their slots.
                            gapComposer3.startReplaceGroup(-1969684096);
                            String label = modeSlotTarget.label;
                            // The preference is normalized in seconds, scaled to milliseconds and
                            // rounded, so a normalized 0.45 s gives 450 ms.
                            long holdMillis = MathKt.roundToInt(KeyboardInputPreferencesKt.normalizeSymbolKeyHoldSeconds(((KeyboardInputPreferences) gapComposer3.consume(KeyboardInputPreferencesKt.LocalKeyboardInputPreferences)).symbolKeyHoldSeconds) * 1000.0f);
                            // Remembered values are read slot by slot in call order, so the click
                            // and press callbacks must keep this order; the click lambda is
                            // rebuilt only when onAction or the target changes.
                            boolean clickChanged = gapComposer3.changed(onAction) | gapComposer3.changedInstance(modeSlotTarget);
                            Object onClick = gapComposer3.rememberedValue();
                            if (clickChanged || onClick == empty) {
                                onClick = new Function0() {
                                    @Override
                                    public final Object invoke() {
                                        onAction.invoke(modeSlotTarget.action);
                                        return Unit.INSTANCE;
                                    }
                                };
                                gapComposer3.updateRememberedValue(onClick);
                            }
                            boolean pressChanged = gapComposer3.changed(onPress);
                            Object pressCallback = gapComposer3.rememberedValue();
                            if (pressChanged || pressCallback == empty) {
                                // Wraps onPress in a KeyboardViewKt$$ExternalSyntheticLambda1 with
                                // id 21, rebuilt only when onPress changes.
                                pressCallback = new KeyboardViewKt$$ExternalSyntheticLambda1(21, onPress);
                                gapComposer3.updateRememberedValue(pressCallback);
                            }
                            // The test tag is "mode-slot-" plus the index, so slot 3 gives
                            // "mode-slot-3".
                            GapLightNetKt.CtrlSymbolKeyButton_RthmjJA(label, targets, holdMillis, (Function0) onClick, slideAction, (Function0) pressCallback, backgroundColor, textColor, TestTagKt.testTag(modifier, "mode-slot-" + slotIndex), isActive, cornerRadius, elevation, gapComposer3, 64);
                            gapComposer3.end(false);
                        } else {
                            gapComposer3.startReplaceGroup(-930087610);
                            String label = modeSlotTarget.label;
                            // Plain keys use a fixed 16 sp font.
                            long sp = _Bitmaps.getSp(16);
                            Modifier testTag = TestTagKt.testTag(modifier, "mode-slot-" + slotIndex);
                            boolean changedInstance = gapComposer3.changedInstance(modeSlotTarget);
                            Object rememberedValue = gapComposer3.rememberedValue();
                            if (changedInstance || rememberedValue == empty) {
                                // A semantics lambda built from
                                // OcrCameraPanelKt$$ExternalSyntheticLambda18 with id 23 captures
                                // the target and is kept until the target instance changes; it is
                                // applied without merging descendants.
                                rememberedValue = new OcrCameraPanelKt$$ExternalSyntheticLambda18(23, modeSlotTarget);
                                gapComposer3.updateRememberedValue(rememberedValue);
                            }
                            Modifier semantics = SemanticsModifierKt.semantics(testTag, false, (Function1) rememberedValue);
                            boolean clickChanged = gapComposer3.changed(onAction) | gapComposer3.changedInstance(modeSlotTarget);
                            Object onClick = gapComposer3.rememberedValue();
                            if (clickChanged || onClick == empty) {
                                onClick = new Function0() {
                                    @Override
                                    public final Object invoke() {
                                        onAction.invoke(modeSlotTarget.action);
                                        return Unit.INSTANCE;
                                    }
                                };
                                gapComposer3.updateRememberedValue(onClick);
                            }
                            TextUnit fontSize = new TextUnit(sp);
                            boolean pressChanged = gapComposer3.changed(onPress);
                            Object pressCallback = gapComposer3.rememberedValue();
                            if (pressChanged || pressCallback == empty) {
                                pressCallback = new KeyboardViewKt$$ExternalSyntheticLambda1(22, onPress);
                                gapComposer3.updateRememberedValue(pressCallback);
                            }
                            KeyButtonKt.KeyButton_2E1btjA(label, (Function0) onClick, backgroundColor, textColor, semantics, fontSize, (Function0) pressCallback, isActive, cornerRadius, elevation, false, gapComposer3, 0, 48, 583648);
                            gapComposer3.end(false);
                        }
                    } else {
                        // The content lambda's own flags show nothing changed, so the previous
                        // output is kept.
                        gapComposer3.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            }, gapComposer), gapComposer, 56);
            // The resolved defaults are kept so the restart block re-runs with them.
            shiftSlideTargets2 = targets;
            onShiftSlide2 = slideAction;
        } else {
            gapComposer.skipToGroupEnd();
            shiftSlideTargets2 = shiftSlideTargets;
            onShiftSlide2 = onShiftSlide;
        }
        RecomposeScopeImpl scope = gapComposer.endRestartGroup();
        if (scope != null) {
            // These are captured copies because mode and the two nullable arguments may have been
            // replaced by defaults above.
            final int finalMode = mode;
            final ShiftSlideTargets shiftSlideTargets3 = shiftSlideTargets2;
            final Function1 onShiftSlide3 = onShiftSlide2;
            // Recomposition re-runs this composable with the same arguments.
            scope.block = new Function2() {
                @Override
                public final Object invoke(Object composerArg, Object changedArg) {
                    Composer composer3 = (Composer) composerArg;
                    ((Number) changedArg).intValue();
                    // Setting bit 0 forces the body to execute on restart instead of skipping.
                    int updateChangedFlags = Updater.updateChangedFlags(changedFlags | 1);
                    int updateChangedFlags2 = Updater.updateChangedFlags(changedFlags1);
                    KeyboardModeKeyKt.KeyboardModeKey_fkgVaNY(slotIndex, finalMode, onAction, backgroundColor, textColor, modifier, onPress, isActive, cornerRadius, elevation, shiftSlideTargets3, onShiftSlide3, composer3, updateChangedFlags, updateChangedFlags2, defaultFlags);
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public static final StaticProvidableCompositionLocal getLocalModeSlotWeight() {
        return LocalModeSlotWeight;
    }
}
