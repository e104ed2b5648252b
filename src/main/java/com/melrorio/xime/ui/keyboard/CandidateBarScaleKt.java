package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityImpl;

import com.melrorio.xime.stats.TouchStats$$ExternalSyntheticLambda0;
import com.melrorio.xime.ui.caption.CaptionStyleKt$$ExternalSyntheticLambda0;

import kotlin.collections.MapsKt__MapsKt;

/** 候选条的缩放比例与候选字号系数。 */
public abstract class CandidateBarScaleKt {
    public static final StaticProvidableCompositionLocal LocalCandidateBarScale;
    public static final StaticProvidableCompositionLocal LocalCandidateSizeFactor;

    static {
        LocalCandidateBarScale = new StaticProvidableCompositionLocal(new TouchStats$$ExternalSyntheticLambda0(17));
        LocalCandidateSizeFactor = new StaticProvidableCompositionLocal(new TouchStats$$ExternalSyntheticLambda0(17));
    }

    /**
     * 以给定比例和候选文字字号（不低于 22 的部分按 22 为基准放大）缩放 density，
     * 并向 content 提供缩放比例与候选字号系数。
     */
    public static final void ScaledCandidateBar(float f, ComposableLambdaImpl composableLambdaImpl, Composer composer, int i) {
        GapComposer gapComposer = (GapComposer) composer;
        gapComposer.startRestartGroup(-496477357);
        // The bit for f is 4 when it changed and 2 when not. The body is skipped only when neither
        // f nor the content is reported changed.
        int changed = i | (gapComposer.changed(f) ? 4 : 2);
        if (gapComposer.shouldExecute(changed & 1, (changed & 19) != 18)) {
            StaticProvidableCompositionLocal staticProvidableCompositionLocal = CompositionLocalsKt.LocalDensity;
            Density density = (Density) gapComposer.consume(staticProvidableCompositionLocal);
            int rememberCandidateTextSize = CandidateCommentVisibilityKt.rememberCandidateTextSize(gapComposer);
            // Only text sizes above 22 enlarge the bar. Size 26 with f 1.1 gives 26 / 22 × 1.1 ≈
            // 1.3, while size 18 gives just 1.1.
            float f2 = ((float) rememberCandidateTextSize) / 22.0f;
            float f3 = (f2 < 1.0f ? 1.0f : f2) * f;
            // The size factor uses at most 22, so it tops out at 22 / 19 ≈ 1.158, below the 1.2
            // clamp.
            float sizeFactor = candidateSizeFactor(rememberCandidateTextSize > 22 ? 22 : rememberCandidateTextSize);
            // At exactly 1.0 the parent's density is reused. The font scale is kept in every case.
            if (f3 != 1.0f) {
                density = new DensityImpl(density.getDensity() * f3, density.getFontScale());
            }
            Updater.CompositionLocalProvider(new ProvidedValue[]{staticProvidableCompositionLocal.defaultProvidedValue$runtime(density), LocalCandidateBarScale.defaultProvidedValue$runtime(Float.valueOf(f3)), LocalCandidateSizeFactor.defaultProvidedValue$runtime(Float.valueOf(sizeFactor))}, composableLambdaImpl, gapComposer, 48);
        } else {
            gapComposer.skipToGroupEnd();
        }
        RecomposeScopeImpl endRestartGroup = gapComposer.endRestartGroup();
        if (endRestartGroup != null) {
            // Repeats the call with the same arguments when this scope recomposes.
            endRestartGroup.block = new CaptionStyleKt$$ExternalSyntheticLambda0(f, composableLambdaImpl, i, 1);
        }
    }

    /** 按可用宽高算出候选条缩放比例，结果在 1.0 到 1.25 之间；宽高无效时为 1.0。 */
    public static final float candidateBarScale(float width, float height) {
        if (width > 0.0f && height > 0.0f) {
            // Example: width 540 and height 440 give min(99 / 66, 1.5) = 1.5, so the result is 1 +
            // 0.5 / 2 = 1.25. Width 360 and height 308 give 1.0.
            return 1.0f + ((MapsKt__MapsKt.coerceIn(Math.min((height - 44.0f) / 4.0f / 66.0f, width / 360.0f), 1.0f, 1.5f) - 1.0f) / 2.0f);
        }
        return 1.0f;
    }

    /** 候选字号相对 19 的系数，钳在 0.8 到 1.2 之间。 */
    public static final float candidateSizeFactor(int i) {
        return MapsKt__MapsKt.coerceIn(((float) i) / 19.0f, 0.8f, 1.2f);
    }

    public static final StaticProvidableCompositionLocal getLocalCandidateBarScale() {
        return LocalCandidateBarScale;
    }
}
