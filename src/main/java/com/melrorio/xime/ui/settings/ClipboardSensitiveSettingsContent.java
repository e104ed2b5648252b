/*
 * Both variants share one enabled flag and one callback, and the constructor that is called fixes
 * the variant. In variant 1 the callback is held in updated state, so the pointer handler built
 * from it can stay stable across recompositions and still reach the newest callback.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt;
import androidx.core.os.BundleKt;

import com.melrorio.xime.ui.keyboard.KeyButtonKt$KeyButton$1$1;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

// Variant 0 draws the sensitive-content toggle row; variant 1 adds a pointer handler to a modifier when enabled.
public final class ClipboardSensitiveSettingsContent implements Function3 {
    public final int variant;
    public final boolean enabled;
    public final Function1 callback;

    /**
     * Parameter order alone picks the variant: (callback, enabled) gives variant 1 and (enabled,
     * callback) gives variant 0.
     */
    public ClipboardSensitiveSettingsContent(Function1 callback, boolean enabled) {
        this.variant = 1;
        this.callback = callback;
        this.enabled = enabled;
    }

    public ClipboardSensitiveSettingsContent(boolean enabled, Function1 callback) {
        this.variant = 0;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object receiver, Object composerValue, Object flagsValue) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerValue;
                int intValue = ((Integer) flagsValue).intValue();
                GapComposer gapComposer = (GapComposer) composer;
                // This passes bit 0 of the flags and whether flags & 0x11 differs from 16. When
                // shouldExecute refuses, the toggle row is not redrawn and its group is skipped.
                if (gapComposer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    PluginEntries.SettingsToggleItem(BundleKt.getLock(), "记录密码等敏感内容", "复制的密码也记下来，显示成圆点，1 小时后自动删除", this.enabled, this.callback, null, false, null, null, null, null, null, gapComposer, 432, 0, 4064);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            default:
                // In this variant the receiver is the modifier being composed, and a modifier is
                // returned instead of Unit.
                Modifier composed = (Modifier) receiver;
                Composer composer2 = (Composer) composerValue;
                GapComposer gapComposer2 = (GapComposer) composer2;
                gapComposer2.startReplaceGroup(-1125008153);
                // Wrapping the callback keeps a single state object across recompositions, so a
                // changed callback does not rebuild the handler, yet the handler still calls the
                // latest callback.
                MutableState rememberUpdatedState = Updater.rememberUpdatedState(this.callback, gapComposer2);
                // The disabled branch opens its own replace group and returns the modifier
                // unchanged, so flipping enabled swaps groups instead of reusing the same slots.
                if (!this.enabled) {
                    gapComposer2.startReplaceGroup(1198925835);
                } else {
                    gapComposer2.startReplaceGroup(1198927263);
                    boolean changed = gapComposer2.changed(rememberUpdatedState);
                    Object rememberedValue = gapComposer2.rememberedValue();
                    // The remembered handler is reused unless the state object changed or nothing
                    // is stored yet; the Empty sentinel marks the first composition.
                    if (changed || rememberedValue == Composer$Companion.Empty) {
                        rememberedValue = new KeyButtonKt$KeyButton$1$1(rememberUpdatedState, 2);
                        gapComposer2.updateRememberedValue(rememberedValue);
                    }
                    // Because the key is the constant Unit, the pointer input does not restart on
                    // recomposition; it reaches the callback through the state.
                    composed = SuspendingPointerInputFilterKt.pointerInput(composed, unit, (PointerInputEventHandler) rememberedValue);
                }
                // The first end closes whichever inner group the branch opened, and the second
                // closes the group opened before the branch. Each branch opens exactly one group,
                // so the nesting stays balanced.
                gapComposer2.end(false);
                gapComposer2.end(false);
                return composed;
        }
    }
}
