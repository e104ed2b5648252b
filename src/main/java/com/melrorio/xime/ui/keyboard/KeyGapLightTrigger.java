package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.ui.MotionDurationScale;
import androidx.compose.ui.layout.LayoutCoordinates;

import com.melrorio.xime.settings.KeyGapLightConfig;

import java.util.ArrayList;

import kotlin.collections.MapsKt__MapsKt;

/**
 * Forwards key gestures to a KeyGapLightField; every entry point does nothing until the field and
 * token are set.
 */
public final class KeyGapLightTrigger {
    public KeyGapLightField field;
    public Object token;
    public GapLightKind kind = GapLightKind.NONE;

    /**
     * Moves the bead to localX on this key's net entry. Each guard returns silently: light or
     * space effect off, zero motion scale, no net, token not in the net, no spot, or a detached
     * layer.
     */
    public final void cursorAt(float localX) {
        KeyGapLightField field = this.field;
        if (field == null) {
            return;
        }
        Object token = this.token;
        if (token == null) {
            return;
        }
        KeyGapLightConfig config = field.config;
        if (!config.enabled || !config.space) {
            return;
        }
        MotionDurationScale motionDurationScale = field.motionScale;
        float scaleFactor = motionDurationScale != null ? motionDurationScale.getScaleFactor() : 1.0f;
        // A zero motion scale means animations are off, so nothing is started.
        if (scaleFactor <= 0.0f) {
            return;
        }
        GapNet net = field.ensureNet();
        if (net == null) {
            return;
        }
        Integer num = (Integer) field.netKeys.get(token);
        if (num == null) {
            return;
        }
        int netIndex = num.intValue();
        if (!net.has(netIndex)) {
            return;
        }
        com.melrorio.xime.ui.keyboard.KeyGapLightField.Spot spot = (com.melrorio.xime.ui.keyboard.KeyGapLightField.Spot) field.spots.get(token);
        if (spot == null) {
            return;
        }
        LayoutCoordinates layoutCoordinates = field.layer;
        if (layoutCoordinates == null) {
            return;
        }
        LayoutCoordinates attachedLayer = layoutCoordinates.isAttached$1() ? layoutCoordinates : null;
        if (attachedLayer == null) {
            return;
        }
        long layerSize = attachedLayer.getSize_YbymL2g();
        // Only the first move of a drag, while beadState is not yet 1, starts the wave; later
        // moves only reposition the bead.
        boolean startBead = field.beadState != 1;
        // caps holds four floats per net index. The first value, less the spot's first pad,
        // offsets localX, and the result is clamped to the layer width.
        float beadX = field.caps[netIndex * 4] - spot.pads[0] + localX;
        int layerWidth = (int) (layerSize >> 32);
        field.beadX = MapsKt__MapsKt.coerceIn(beadX, 0.0f, layerWidth);
        field.beadY = net.top(netIndex);
        field.beadState = 1;
        if (startBead) {
            float waveX = field.beadX;
            float top = net.top(netIndex);
            // The wave starts at the bead's x, halfway between the entry's top and bottom.
            float waveY = (net.bottom(netIndex) + top) / 2.0f;
            // Pack the wave center as an offset: x in the high 32 bits, y in the low 32 bits
            long packedX = Float.floatToRawIntBits(waveX);
            field.wave_ULxng0E((Float.floatToRawIntBits(waveY) & 4294967295L) | (packedX << 32), true, layerWidth, (int) (layerSize & 4294967295L), scaleFactor);
        }
        ParcelableSnapshotMutableIntState parcelableSnapshotMutableIntState = field.stamp;
        // Incrementing the stamp state invalidates its readers so the field redraws.
        parcelableSnapshotMutableIntState.setIntValue(parcelableSnapshotMutableIntState.getIntValue() + 1);
    }

    public final void cursorEnd() {
        KeyGapLightField field = this.field;
        // Only a bead in state 1 moves to state 2, so a repeated end or an end without a move does
        // nothing.
        if (field != null && field.beadState == 1) {
            field.beadState = 2;
            field.beadEndStart = -1L;
            field.setRunning(true);
            ParcelableSnapshotMutableIntState parcelableSnapshotMutableIntState = field.stamp;
            parcelableSnapshotMutableIntState.setIntValue(parcelableSnapshotMutableIntState.getIntValue() + 1);
        }
    }

    public final void cursorStep() {
        KeyGapLightField field = this.field;
        if (field != null) {
            ArrayList list = field.ticks;
            if (field.beadState != 1) {
                return;
            }
            // Keeps at most 16 ticks by dropping the oldest before each add.
            if (list.size() >= 16) {
                list.remove(0);
            }
            float beadX = field.beadX;
            float beadY = field.beadY;
            MotionDurationScale motionDurationScale = field.motionScale;
            // Each tick records the bead position and a lifetime of 260 scaled by the motion
            // duration scale.
            list.add(new KeyGapLightField.Tick(beadX, beadY, field.scaled(260.0f, motionDurationScale != null ? motionDurationScale.getScaleFactor() : 1.0f)));
            field.setRunning(true);
            ParcelableSnapshotMutableIntState parcelableSnapshotMutableIntState = field.stamp;
            parcelableSnapshotMutableIntState.setIntValue(parcelableSnapshotMutableIntState.getIntValue() + 1);
        }
    }

    /**
     * Forwards a tap with this trigger's kind; ignored while field or token is unset.
     */
    public final void tap() {
        KeyGapLightField field = this.field;
        if (field == null) {
            return;
        }
        Object token = this.token;
        if (token == null) {
            return;
        }
        field.tap$CyIME_app_release(token, this.kind);
    }
}
