/*
 * A pointer-input handler with two variants, chosen by which constructor built it. Variant 0
 * drives the caption timeline: it builds a per-gesture block from the slop, the scroll state, the
 * touching flag and the last-touch state. Variant 1 drives the lift strip: it builds a block from
 * a step size, the view, the preferences, the density and the touching flag. Both hand their block
 * to awaitEachGesture, which reruns it for each gesture while the scope stays active. Because the
 * fields are shared, vertical and lastTouch hold different types per variant, and invoke casts
 * them back to match.
 */
package com.melrorio.xime.ui.caption;

import android.view.View;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ParcelableSnapshotMutableLongState;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import com.melrorio.xime.ui.keyboard.BottomLiftCursorStripKt$BottomLiftSpacer$3$1$1;
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/** 指针手势入口：0 = 字幕时间轴的触摸，1 = 底部抬升条的光标拖动。 */
public final class CaptionTimelineKt$CaptionTimeline$8$1 implements PointerInputEventHandler {
    /**
     * Fixed by the constructor and read only by invoke's switch; any value other than 0 takes the
     * lift-strip branch.
     */
    public final int classId;
    /**
     * In variant 1 this holds the display density, not a slop.
     */
    public final float slop;
    /** ScrollState（时间轴）或 KeyboardInputPreferences（抬升条）。 */
    public final Object vertical;
    /**
     * Passed unchanged to whichever gesture block is built.
     */
    public final MutableState touching;
    /** ParcelableSnapshotMutableLongState（时间轴）或 View（抬升条）。 */
    public final Object lastTouch;

    public CaptionTimelineKt$CaptionTimeline$8$1(float slop, ScrollState scrollState, MutableState touching,
            ParcelableSnapshotMutableLongState lastTouch) {
        classId = 0;
        this.slop = slop;
        vertical = scrollState;
        this.touching = touching;
        this.lastTouch = lastTouch;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        int id = classId;
        Object unit = Unit.INSTANCE;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Object last = lastTouch;
        Object target = vertical;
        switch (id) {
            case 0:
                {
                    ScrollState scrollState = (ScrollState) target;
                    ParcelableSnapshotMutableLongState lastTouchState = (ParcelableSnapshotMutableLongState) last;
                    float touchSlop = slop;
                    MutableState touchingState = touching;
                    // If the gesture loop suspends, the COROUTINE_SUSPENDED marker must go back as
                    // is so the caller can resume later; any other result completes the handler
                    // with Unit.
                    Object result = ForEachGestureKt.awaitEachGesture(scope,
                            new CaptionTimelineKt$CaptionTimeline$8$1$1(touchSlop, scrollState, touchingState,
                            lastTouchState, null), continuation);
                    return result == suspended ? result : unit;
                }
            default:
                {
                    KeyboardInputPreferences preferences = (KeyboardInputPreferences) target;
                    // The step is read once per invoke and converted from dp by multiplying by
                    // density: a 12 dp step at density 2.5 becomes 30.
                    float cursorStepDp = preferences.cursorStepDp;
                    float density = slop;
                    View view = (View) last;
                    MutableState touchingState = touching;
                    Object result = ForEachGestureKt.awaitEachGesture(scope,
                            new BottomLiftCursorStripKt$BottomLiftSpacer$3$1$1(cursorStepDp * density, view,
                            preferences, density, touchingState, null), continuation);
                    return result == suspended ? result : unit;
                }
        }
    }

    /**
     * Its argument order differs from the timeline constructor: density goes into slop and the
     * view into lastTouch.
     */
    public CaptionTimelineKt$CaptionTimeline$8$1(KeyboardInputPreferences preferences, float density, View view,
            MutableState touching) {
        classId = 1;
        vertical = preferences;
        slop = density;
        lastTouch = view;
        this.touching = touching;
    }
}
