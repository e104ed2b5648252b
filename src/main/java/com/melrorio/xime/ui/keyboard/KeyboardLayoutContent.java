package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.input.key.Key$$ExternalSyntheticOutline0;
import androidx.compose.ui.unit.Dp;

import com.melrorio.xime.rime.T9InputController;
import com.melrorio.xime.settings.KeyboardKeyConfig;
import com.melrorio.xime.settings.KeyboardShadowConfig;
import com.melrorio.xime.settings.LayoutKind;
import com.melrorio.xime.viewmodel.KeyboardUiState;
import com.melrorio.xime.viewmodel.KeyboardViewModel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 键盘布局内容：根据 [layoutState] 分发到对应的键盘布局组件。
 */
public final class KeyboardLayoutContent implements Function2 {
    public final KeyboardLayoutState layoutState;
    public final KeyboardUiState uiState;
    public final KeyboardCallbacks callbacks;
    public final KeyboardShadowConfig shadowConfig;
    public final KeyboardKeyConfig keyConfig;
    public final Function1 onInput;
    public final long keyColor;
    public final long keyPressedColor;
    public final long specialKeyColor;
    public final long textColor;
    public final long hintColor;
    public final Modifier modifier;
    public final Function2 content;
    public final long accentColor;
    public final KeyboardViewModel viewModel;
    public final State inputState;
    public final long specialTextColor;
    public final T9InputController t9Controller;
    public final State japaneseModeState;

    public KeyboardLayoutContent(KeyboardLayoutState layoutState, KeyboardUiState uiState,
            KeyboardCallbacks callbacks, KeyboardShadowConfig shadowConfig, KeyboardKeyConfig keyConfig,
            Function1 onInput, long keyColor, long keyPressedColor, long specialKeyColor, long textColor,
            long hintColor, Modifier modifier, Function2 content, long accentColor, KeyboardViewModel viewModel,
            State inputState, long specialTextColor, T9InputController t9Controller, State japaneseModeState) {
        this.layoutState = layoutState;
        this.uiState = uiState;
        this.callbacks = callbacks;
        this.shadowConfig = shadowConfig;
        this.keyConfig = keyConfig;
        this.onInput = onInput;
        this.keyColor = keyColor;
        this.keyPressedColor = keyPressedColor;
        this.specialKeyColor = specialKeyColor;
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.modifier = modifier;
        this.content = content;
        this.accentColor = accentColor;
        this.viewModel = viewModel;
        this.inputState = inputState;
        this.specialTextColor = specialTextColor;
        this.t9Controller = t9Controller;
        this.japaneseModeState = japaneseModeState;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int cornerRadius = keyConfig.cornerRadius;
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // 参数未变化且可跳过时不重组
        boolean shouldRun = (changed & 3) != 2;
        int forceFlag = changed & 1;
        GapComposer gapComposer = (GapComposer) composer;
        if (gapComposer.shouldExecute(forceFlag, shouldRun)) {
            // The group is keyed by layoutState, so a different layout state starts a fresh group
            // and does not reuse remembered values from the previous one.
            gapComposer.startMovableGroup(226909134, layoutState);
            long swipeCancelEpoch = uiState.swipeCancelEpoch;
            String enterKeyText = uiState.enterKeyText;
            boolean isAsciiMode = uiState.isAsciiMode;
            // Keying by swipeCancelEpoch means any change to the epoch discards and recreates
            // everything remembered below. The two ends after the branches close this group and
            // then the layoutState group, in that order.
            gapComposer.startMovableGroup(226910027, swipeCancelEpoch);
            LayoutKind kanaKeypad = LayoutKind.KANA_KEYPAD;
            // This value stays null unless the Number, Stroke or T9 branch sets it. The kana and
            // symbol branches keep their own vertical gap instead.
            Dp keyGapV = null;
            // Each branch opens a replace group with its own key and closes it with a matching
            // end. Adding a branch without that pairing would break the group nesting.
            if (layoutState instanceof KeyboardLayoutState$Chinese) {
                gapComposer.startReplaceGroup(-1555800137);
                // A Chinese state whose profile uses the kana keypad shows the Japanese kana
                // keyboard. Any other Chinese profile falls through to the generic layout.
                if (uiState.getInputProfile().layout.kind == kanaKeypad) {
                    gapComposer.startReplaceGroup(-1555685251);
                    boolean isJapanese = (Boolean) japaneseModeState.getValue();
                    Function1 onKeyPressDown = callbacks.onKeyPressDown;
                    boolean shadowEnabled = shadowConfig.enabled;
                    float shadowElevation = shadowConfig.elevation;
                    float shadowShapeRadius = shadowConfig.shapeRadius;
                    float corner = cornerRadius;
                    // A null side of the spacing pair becomes a null Dp, so the layout receives no
                    // gap override for that direction.
                    Float gapH = (Float) keyConfig.spacingFor("japanese_kana").first;
                    Dp keyGapH = gapH != null ? new Dp(gapH) : null;
                    Float gapV = (Float) keyConfig.spacingFor("japanese_kana").second;
                    Dp kanaGapV = gapV != null ? new Dp(gapV) : null;
                    boolean isFloatingMode = uiState.isFloatingMode;
                    // The click lambda is rebuilt only when callbacks is a different instance or
                    // nothing has been remembered yet. Otherwise the same lambda object is passed
                    // on each recomposition.
                    boolean callbacksChanged = gapComposer.changedInstance(callbacks);
                    Object onKeyClick = gapComposer.rememberedValue();
                    if (callbacksChanged || onKeyClick == Composer$Companion.Empty) {
                        onKeyClick = new KeyboardViewKt$$ExternalSyntheticLambda20(callbacks, 2);
                        gapComposer.updateRememberedValue(onKeyClick);
                    }
                    InfoPanelKt.JapaneseKanaKeyboardLayout_nCctOgg((Function1) onKeyClick, onInput, keyColor,
                            keyPressedColor, specialKeyColor, textColor, hintColor, modifier, onKeyPressDown,
                            shadowEnabled, shadowElevation, shadowShapeRadius, corner, keyGapH, kanaGapV, isJapanese,
                            isFloatingMode, false, enterKeyText, content, accentColor, gapComposer, 0, 0, 294912);
                    gapComposer.end(false);
                } else {
                    gapComposer.startReplaceGroup(-1554375408);
                    // Only this call passes inputState and false for the flag. The English branch
                    // passes true and no input state.
                    KeyboardLayoutKt.KeyboardLayout(onInput, viewModel, callbacks, uiState, false, modifier,
                            inputState, gapComposer, 25152, 0);
                    gapComposer.end(false);
                }
                gapComposer.end(false);
            } else if (layoutState instanceof KeyboardLayoutState$English) {
                gapComposer.startReplaceGroup(-1553910098);
                KeyboardLayoutKt.KeyboardLayout(onInput, viewModel, callbacks, uiState, true, modifier, null,
                        gapComposer, 25152, 64);
                gapComposer.end(false);
            } else {
                if (layoutState instanceof KeyboardLayoutState$Number) {
                    gapComposer.startReplaceGroup(-1553516708);
                    // The kana number pad is used only outside ASCII mode and only when the
                    // profile's layout is the kana keypad.
                    boolean isKanaNumber = !isAsciiMode && uiState.getInputProfile().layout.kind == kanaKeypad;
                    // The spacing section depends on both the profile and ASCII mode. It is looked
                    // up once, and both gaps are read from the same pair.
                    Pair spacing = keyConfig.spacingFor(NumberKeyboardLayoutKt.numberKeyboardSpacingSection(
                            uiState.getInputProfile(), isAsciiMode));
                    boolean shadowEnabled = shadowConfig.enabled;
                    float shadowElevation = shadowConfig.elevation;
                    float shadowShapeRadius = shadowConfig.shapeRadius;
                    float corner = cornerRadius;
                    Float gapH = (Float) spacing.first;
                    Dp keyGapH = gapH != null ? new Dp(gapH) : null;
                    Float gapV = (Float) spacing.second;
                    if (gapV != null) {
                        keyGapV = new Dp(gapV);
                    }
                    NumberKeyboardLayoutKt.NumberKeyboardLayout_72GsusU(onInput, keyColor, keyPressedColor,
                            specialKeyColor, specialTextColor, hintColor, shadowEnabled, shadowElevation,
                            shadowShapeRadius, corner, keyGapH, keyGapV, modifier, callbacks.onKeyPressDown,
                            uiState.isFloatingMode, textColor, isKanaNumber, enterKeyText, gapComposer, 0);
                    gapComposer.end(false);
                } else if (layoutState instanceof KeyboardLayoutState$CommonSymbol) {
                    gapComposer.startReplaceGroup(-1552075952);
                    boolean symbolAsciiMode = uiState.isAsciiMode;
                    boolean shadowEnabled = shadowConfig.enabled;
                    float shadowElevation = shadowConfig.elevation;
                    float shadowShapeRadius = shadowConfig.shapeRadius;
                    float corner = cornerRadius;
                    Float gapH = (Float) keyConfig.spacingFor("symbol").first;
                    Dp keyGapH = gapH != null ? new Dp(gapH) : null;
                    Float gapV = (Float) keyConfig.spacingFor("symbol").second;
                    Dp symbolGapV = gapV != null ? new Dp(gapV) : null;
                    CommonSymbolKeyboardLayoutKt.CommonSymbolKeyboardLayout_5YX_lto(onInput, symbolAsciiMode,
                            keyColor, keyPressedColor, specialKeyColor, specialTextColor, hintColor, shadowEnabled,
                            shadowElevation, shadowShapeRadius, corner, keyGapH, symbolGapV, modifier,
                            callbacks.onKeyPressDown, uiState.isFloatingMode, textColor, null, enterKeyText,
                            gapComposer, 0, 131072);
                    gapComposer.end(false);
                } else if (layoutState instanceof KeyboardLayoutState$Stroke) {
                    gapComposer.startReplaceGroup(-1550904803);
                    boolean shadowEnabled = shadowConfig.enabled;
                    float shadowElevation = shadowConfig.elevation;
                    float shadowShapeRadius = shadowConfig.shapeRadius;
                    float corner = cornerRadius;
                    Float gapH = (Float) keyConfig.spacingFor("stroke").first;
                    Dp keyGapH = gapH != null ? new Dp(gapH) : null;
                    Float gapV = (Float) keyConfig.spacingFor("stroke").second;
                    if (gapV != null) {
                        keyGapV = new Dp(gapV);
                    }
                    Function1 onKeyPressDown = callbacks.onKeyPressDown;
                    boolean isFloatingMode = uiState.isFloatingMode;
                    // This call takes its arguments in a different order from the other layouts,
                    // starting with the shadow floats and the composer in the middle. Keep that in
                    // mind when editing it.
                    StrokeKeyboardLayoutKt.StrokeKeyboardLayout_nZdb1l0(shadowElevation, shadowShapeRadius, corner,
                            0, keyColor, keyPressedColor, specialKeyColor, specialTextColor, hintColor, textColor,
                            gapComposer, inputState, modifier, keyGapH, keyGapV, uiState.getInputProfile(),
                            callbacks, enterKeyText, onInput, onKeyPressDown, content, shadowEnabled,
                            isFloatingMode);
                    gapComposer.end(false);
                } else if (layoutState instanceof KeyboardLayoutState$T9Pinyin) {
                    gapComposer.startReplaceGroup(-1549568362);
                    T9InputController controller = t9Controller;
                    // When there is no controller, an empty replace group with its own key is
                    // still opened and closed. This keeps the group structure the same shape as in
                    // the drawing branch.
                    if (controller != null) {
                        gapComposer.startReplaceGroup(-1549505928);
                        boolean shadowEnabled = shadowConfig.enabled;
                        float shadowElevation = shadowConfig.elevation;
                        float shadowShapeRadius = shadowConfig.shapeRadius;
                        float corner = cornerRadius;
                        Float gapH = (Float) keyConfig.spacingFor("t9").first;
                        Dp keyGapH = gapH != null ? new Dp(gapH) : null;
                        Float gapV = (Float) keyConfig.spacingFor("t9").second;
                        if (gapV != null) {
                            keyGapV = new Dp(gapV);
                        }
                        T9KeyboardLayoutKt.T9KeyboardLayout_Qf03gYw(onInput, callbacks, uiState, controller,
                                keyColor, keyPressedColor, specialKeyColor, specialTextColor, accentColor, hintColor,
                                shadowEnabled, shadowElevation, shadowShapeRadius, corner, keyGapH, keyGapV,
                                modifier, callbacks.onKeyPressDown, uiState.isFloatingMode, textColor, inputState,
                                content, gapComposer, 0x40 | T9InputController.$stable << 9);
                        gapComposer.end(false);
                    } else {
                        // 没有 T9 控制器时不绘制
                        gapComposer.startReplaceGroup(-1548179190);
                        gapComposer.end(false);
                    }
                    gapComposer.end(false);
                } else {
                    // A layoutState matching none of the listed kinds ends in the thrown
                    // exception. A new kind therefore needs its own branch here.
                    if (!(layoutState instanceof KeyboardLayoutState$Symbol)) {
                        throw Key$$ExternalSyntheticOutline0.m(gapComposer, 226911381, false);
                    }
                    // 符号布局在此不绘制内容
                    gapComposer.startReplaceGroup(-1548117097);
                    gapComposer.end(false);
                }
            }
            gapComposer.end(false);
            gapComposer.end(false);
        } else {
            // When the body is skipped, the group contents from the previous composition are kept
            // as they are.
            gapComposer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
