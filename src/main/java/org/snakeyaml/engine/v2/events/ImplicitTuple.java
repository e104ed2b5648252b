/*
 * Holds two flags and a classId that chooses how toString prints them, and also acts as a camera
 * template parameter override. The Quirks constructor derives the flags from device quirks, and
 * getOverrideParams_xlOpshk reads them to decide whether to force a capture intent for a template.
 * The three-argument constructor sets the fields directly, and ScalarEvent reads the flags when
 * deciding whether to print a tag.
 */
package org.snakeyaml.engine.v2.events;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.camera2.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;
import androidx.camera.camera2.compat.workaround.TemplateParamsOverride;
import androidx.camera.camera2.pipe.RequestTemplate;
import androidx.camera.core.impl.Quirks;

import java.util.Collections;
import java.util.Map;

import kotlin.collections.EmptyMap;

public final class ImplicitTuple implements TemplateParamsOverride {

    public final int classId;
    public final boolean plain;
    public final boolean nonPlain;

    public ImplicitTuple(Quirks quirks) {
        this.classId = 1;
        boolean plain = false;
        // plain becomes true as soon as one CaptureIntentPreviewQuirk asks for the workaround;
        // with no such quirk it stays false.
        for (CaptureIntentPreviewQuirk quirk: quirks.getAll(CaptureIntentPreviewQuirk.class)) {
            if (quirk.workaroundByCaptureIntentPreview()) {
                plain = true;
                break;
            }
        }
        this.plain = plain;
        // nonPlain depends only on whether the quirk is present at all, not on anything the quirk
        // reports.
        this.nonPlain = quirks.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
    }

    @Override
    public Map getOverrideParams_xlOpshk(RequestTemplate template) {
        // 3 is the record template, 4 the video snapshot template
        if (template != null && template.value == 3 && plain) {
            return Collections.singletonMap(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
        } else if (template != null && template.value == 4
                && nonPlain) {
            return Collections.singletonMap(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        } else {
            return EmptyMap.INSTANCE;
        }
    }

    /**
     * Create implicit tuple.
     *
     * @param classId   selects the behaviour of {@link #toString()}
     * @param plain     first flag of the tuple
     * @param nonPlain  second flag of the tuple
     */
    public ImplicitTuple(int classId, boolean plain, boolean nonPlain) {
        this.classId=classId;
        this.plain=plain;
        this.nonPlain=nonPlain;
    }

    @Override
    public String toString() {
        // classId 1, which the Quirks constructor sets, and any other unlisted id fall back to
        // Object.toString; classId 0 prints, for example, implicit=[true, false].
        switch (classId) {
            case 0:
                return "implicit=[" + plain + ", " + nonPlain + "]";
            case 3:
                return ZoomValue$$ExternalSyntheticOutline0.m(new StringBuilder("implicit=[").append(plain).append(", "),
                        nonPlain, ']');
            default:
                return super.toString();
        }
    }
}
