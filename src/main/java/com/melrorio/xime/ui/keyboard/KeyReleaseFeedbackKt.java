package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.StaticProvidableCompositionLocal;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 提供按键放手反馈的 CompositionLocal。
 */
public abstract class KeyReleaseFeedbackKt {
    public static final StaticProvidableCompositionLocal LocalKeyReleaseFeedback = new StaticProvidableCompositionLocal(new KeyHintsKt$$ExternalSyntheticLambda0(7));

    public static final StaticProvidableCompositionLocal getLocalKeyReleaseFeedback() {
        return LocalKeyReleaseFeedback;
    }

    /**
     * 键自带的放手回调优先；没有时若允许共享且存在共享反馈，返回包装共享反馈的回调（按反馈记住），否则返回 null。
     */
    public static final Function0 keyReleaseOrShared(Function0 keyRelease, boolean shared, Composer composer) {
        Function0 result;
        boolean changed;
        Object remembered;
        GapComposer gapComposer = (GapComposer) composer;
        // The start and end of this group must stay paired on every branch, so results are
        // assigned rather than returned early.
        gapComposer.startReplaceGroup(-199005685);
        Function1 sharedFeedback = (Function1) gapComposer.consume(LocalKeyReleaseFeedback);
        if (keyRelease != null) {
            result = keyRelease;
        } else if (!shared || sharedFeedback == null) {
            result = null;
        } else {
            changed = gapComposer.changed(sharedFeedback);
            remembered = gapComposer.rememberedValue();
            // Rebuild the wrapper only when the shared feedback changed or nothing is remembered
            // yet, so callers get the same callback across recompositions.
            if (changed || remembered == Composer$Companion.Empty) {
                remembered = new KeyboardViewKt$$ExternalSyntheticLambda1(10, sharedFeedback);
                gapComposer.updateRememberedValue(remembered);
            }
            result = (Function0) remembered;
        }
        gapComposer.endReplaceGroup();
        return result;
    }
}
