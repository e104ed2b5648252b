/*
 * Implements three Compose callbacks for a panel reveal in one Function1, chosen by callbackId,
 * all reading the shared KeyboardPanelRevealState. Id 0 sets up a graphics layer that clips to a
 * PanelCurtainShape built from the current progress. Id 1 stores the element's bounds in window
 * coordinates into the state. Any other id draws the content clipped to the top fraction of its
 * height given by progress.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.appcompat.widget.Toolbar$3;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.camera.core.UseCaseGroup;
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.node.LayoutNodeDrawScope;

import coil.util._Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyboardPanelRevealCallback implements Function1 {
    /**
     * Selects the behaviour in invoke: 0, 1, or anything else.
     */
    public final int callbackId;
    public final KeyboardPanelRevealState state;

    public KeyboardPanelRevealCallback(KeyboardPanelRevealState keyboardPanelRevealState, int id) {
        this.callbackId = id;
        this.state = keyboardPanelRevealState;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        switch (this.callbackId) {
            case 0:
                ((ReusableGraphicsLayerScope) argument).setClip(true);
                ((ReusableGraphicsLayerScope) argument).setShape(new PanelCurtainShape(((Number) this.state.progress.getValue()).floatValue()));
                return unit;
            case 1:
                LayoutCoordinates coordinates = (LayoutCoordinates) argument;
                // This is the offset of the local origin in the window; the packed size holds the
                // width in the high 32 bits and the height in the low 32 bits, as ints.
                long windowOffset = coordinates.localToWindow_MK_Hz9U(0L);
                float width = (int) (coordinates.getSize_YbymL2g() >> 32);
                float height = (int) (coordinates.getSize_YbymL2g() & 4294967295L);
                // Width and height are repacked as float bits into one long, so Rect_tz77jQw gets
                // an offset and a size; a 1080 by 600 node becomes a 1080f by 600f rect at its
                // window position.
                this.state.boundsInWindow$delegate.setValue(_Collections.Rect_tz77jQw(windowOffset, (((long) Float.floatToRawIntBits(width)) << 32) | (Float.floatToRawIntBits(height) & 4294967295L)));
                return unit;
            default:
                LayoutNodeDrawScope layoutNodeDrawScope = (LayoutNodeDrawScope) argument;
                CanvasDrawScope canvasDrawScope = layoutNodeDrawScope.canvasDrawScope;
                // Height is read from the low 32 bits as float bits and scaled by progress, so 600
                // px at progress 0.25 reveals 150 px from the top.
                float revealedHeight = Float.intBitsToFloat((int) (canvasDrawScope.getSize_NH_jbRc() & 4294967295L)) * ((Number) this.state.progress.getValue()).floatValue();
                float width2 = Float.intBitsToFloat((int) (canvasDrawScope.getSize_NH_jbRc() >> 32));
                UseCaseGroup drawContext = canvasDrawScope.drawContext;
                long size_NH_jbRc = drawContext.getSize_NH_jbRc();
                // The canvas state is saved before clipping so the clip stays confined to this
                // draw.
                drawContext.getCanvas().save();
                try {
                    ((Toolbar$3) drawContext.mViewPort).clipRect_N_I0leg(0.0f, 0.0f, width2, revealedHeight, 1);
                    layoutNodeDrawScope.drawContent();
                    return unit;
                } finally {
                    // Runs even if drawContent throws, passing back the size read before clipping.
                    CameraState$Type$EnumUnboxingLocalUtility.m(drawContext, size_NH_jbRc);
                }
        }
    }
}
