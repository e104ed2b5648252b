/*
 * Acts as a graphics-layer block that poses the keyboard background image from the current motion
 * transform. Both branches read motion.getTransform() and the slot's frame each time they run.
 * When the frame is null they fall back to a rect sized to the layer itself, then hand the pose
 * and rect to InfoPanelKt.applyMotionPose. classId 0 applies the transform directly. Any other
 * value drives the fade-target layer, using transform.fadeTo as the pose and fadeAlpha as the
 * alpha.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;

import coil.util._Collections;

import com.melrorio.xime.ui.theme.BackgroundImageSlot;
import com.melrorio.xime.ui.theme.BackgroundMotionTransform;
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyboardBackgroundMotionLayerKt$$ExternalSyntheticLambda2 implements Function1 {
    public final int classId;

    public final KeyboardBackgroundMotion motion;

    public final BackgroundImageSlot slot;


    public KeyboardBackgroundMotionLayerKt$$ExternalSyntheticLambda2(KeyboardBackgroundMotion keyboardBackgroundMotion, BackgroundImageSlot backgroundImageSlot, int classId) {
        this.classId = classId;
        this.motion = keyboardBackgroundMotion;
        this.slot = backgroundImageSlot;
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit = Unit.INSTANCE;
        BackgroundImageSlot backgroundImageSlot = this.slot;
        KeyboardBackgroundMotion keyboardBackgroundMotion = this.motion;
        ReusableGraphicsLayerScope graphicsLayer = (ReusableGraphicsLayerScope) p0;
        switch (this.classId) {
            case 0: {
                BackgroundMotionTransform transform = keyboardBackgroundMotion.getTransform();
                // frame$delegate holds a supplier that is invoked afresh on each run, so the rect
                // reflects the frame at layer update, not at construction.
                Rect rect = (Rect) ((Function0) backgroundImageSlot.frame$delegate.getValue()).invoke();
                if (rect == null) {
                    rect = _Collections.Rect_tz77jQw(0L, graphicsLayer.size);
                }
                InfoPanelKt.applyMotionPose(graphicsLayer, transform, rect);
                return unit;
            }
            default: {
                BackgroundMotionTransform transform = keyboardBackgroundMotion.getTransform();
                BackgroundMotionTransform fadeTo = transform.fadeTo;
                // 有 fadeTo 时按 fadeAlpha 显示目标姿态，否则完全透明
                float alpha = 0.0f;
                if (fadeTo != null) {
                    float f = transform.fadeAlpha;
                    // Example: a fadeAlpha of 1.4 gives alpha 1.0, -0.3 gives 0.0, and 0.6 stays
                    // 0.6.
                    alpha = kotlin.ranges.RangesKt.coerceIn(f, 0.0f, 1.0f);
                }
                graphicsLayer.setAlpha(alpha);
                // Without fadeTo, the base transform is still applied, so the fully transparent
                // layer keeps the pose that case 0 would apply.
                BackgroundMotionTransform pose = fadeTo != null ? fadeTo : transform;
                Rect rect = (Rect) ((Function0) backgroundImageSlot.frame$delegate.getValue()).invoke();
                if (rect == null) {
                    rect = _Collections.Rect_tz77jQw(0L, graphicsLayer.size);
                }
                InfoPanelKt.applyMotionPose(graphicsLayer, pose, rect);
                return unit;
            }
        }
    }
}
