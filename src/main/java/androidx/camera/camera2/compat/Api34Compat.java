/*
 * Thin static wrappers that forward accessibility, velocity, fling, device-context, text-view and
 * camera calls to the platform objects passed in. It also has helpers for an input method's
 * cursor-anchor data. requestLineLayout asks the editor for cursor updates, and the
 * AndroidPlatform flags choose which fields it asks for. addVisibleLineBounds fills a
 * CursorAnchorInfo builder from a Compose text layout. cursorAnchorCharsPerLine reads that data
 * back to estimate how many characters fit on one line.
 */
package androidx.camera.camera2.compat;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorBoundsInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.TextAppearanceInfo;
import android.widget.TextView;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.text.MultiParagraph;
import androidx.compose.ui.text.TextLayoutResult;

import com.melrorio.xime.platform.AndroidPlatform;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.MapsKt__MapsKt;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class Api34Compat {
    public static AccessibilityNodeInfo.AccessibilityAction getActionScrollInDirection() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getContainerTitle();
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo accessibilityNodeInfo, android.graphics.Rect rect) {
        accessibilityNodeInfo.getBoundsInWindow(rect);
    }

    public static boolean isRequestFromAccessibilityTool(AccessibilityManager accessibilityManager) {
        return accessibilityManager.isRequestFromAccessibilityTool();
    }

    public static void setAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo, boolean isSensitive) {
        accessibilityNodeInfo.setAccessibilityDataSensitive(isSensitive);
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isAccessibilityDataSensitive();
    }

    public static void setAccessibilityDataSensitive(AccessibilityEvent accessibilityEvent, boolean isSensitive) {
        accessibilityEvent.setAccessibilityDataSensitive(isSensitive);
    }

    public static float getAxisVelocity(VelocityTracker velocityTracker, int i) {
        return velocityTracker.getAxisVelocity(i);
    }

    /**
     * The three ints are passed to the platform unchanged, in the order the platform method takes
     * them.
     */
    public static int getScaledMaximumFlingVelocity(ViewConfiguration viewConfiguration, int i, int i2, int i3) {
        return viewConfiguration.getScaledMaximumFlingVelocity(i, i2, i3);
    }

    public static int getScaledMinimumFlingVelocity(ViewConfiguration viewConfiguration, int i, int i2, int i3) {
        return viewConfiguration.getScaledMinimumFlingVelocity(i, i2, i3);
    }

    public static int getDeviceId(Context context) {
        return context.getDeviceId();
    }

    public static int getDeviceId$1(Context context) {
        return context.getDeviceId();
    }

    public static Context createDeviceContext(Context context, int i) {
        return context.createDeviceContext(i);
    }

    /**
     * Adds one bounds entry per laid-out line that overlaps the given rectangle, so the builder
     * reports only lines in that vertical range.
     */
    public static final void addVisibleLineBounds(CursorAnchorInfo.Builder builder, TextLayoutResult result, Rect rect) {
        // An empty visible area adds no line bounds at all.
        if (rect.isEmpty()) {
            return;
        }
        MultiParagraph multiParagraph = result.multiParagraph;
        // With zero lines this becomes -1, and the next check lifts it to 0 so the clamp bounds
        // stay ordered.
        int lastLine = multiParagraph.lineCount - 1;
        if (lastLine < 0) {
            lastLine = 0;
        }
        int firstVisible = MapsKt__MapsKt.coerceIn(multiParagraph.getLineForVerticalPosition(rect.top), 0, lastLine);
        int lastVisible = MapsKt__MapsKt.coerceIn(multiParagraph.getLineForVerticalPosition(rect.bottom), 0, lastLine);
        for (int line = firstVisible; line <= lastVisible; line++) {
            // Left and right edges come from the layout result, while top and bottom come from the
            // multi-paragraph.
            builder.addVisibleLineBounds(result.getLineLeft(line), multiParagraph.getLineTop(line),
                    result.getLineRight(line), multiParagraph.getLineBottom(line));
        }
    }

    /**
     * Returns an estimated number of characters per editor line for the given sample text, or null
     * when the width, the text size or the result is unusable.
     */
    public static final Float cursorAnchorCharsPerLine(CursorAnchorInfo cursorAnchorInfo, String str) {
        Float f;
        Float textSizeValue;
        int codePointAt;
        float f2;

        // Uses the editor's bounds width only when that filter flag is on and the width is
        // positive.
        if (AndroidPlatform.cursorAnchorFilter) {
            EditorBoundsInfo editorBoundsInfo2 = cursorAnchorInfo.getEditorBoundsInfo();
            if (editorBoundsInfo2 != null) {
                RectF editorBounds = editorBoundsInfo2.getEditorBounds();
                if (editorBounds != null) {
                    float width = editorBounds.width();
                    f = width > 0.0f ? Float.valueOf(width) : null;
                } else {
                    f = null;
                }
            } else {
                f = null;
            }
        } else {
            f = null;
        }
        // If there is no editor width, the widest visible line stands in for it; no lines means no
        // width.
        if (f == null && AndroidPlatform.cursorAnchorLines) {
            Iterator<RectF> it = cursorAnchorInfo.getVisibleLineBounds().iterator();
            if (it.hasNext()) {
                float width2 = it.next().width();
                while (it.hasNext()) {
                    width2 = Math.max(width2, it.next().width());
                }
                f = Float.valueOf(width2);
            } else {
                f = null;
            }
        }
        // The reported text size counts only when positive; otherwise the insertion marker height
        // is used below.
        if (AndroidPlatform.cursorAnchorLines) {
            TextAppearanceInfo textAppearanceInfo = cursorAnchorInfo.getTextAppearanceInfo();
            if (textAppearanceInfo != null) {
                float textSize = textAppearanceInfo.getTextSize();
                textSizeValue = textSize > 0.0f ? Float.valueOf(textSize) : null;
            } else {
                textSizeValue = null;
            }
        } else {
            textSizeValue = null;
        }
        float insertionMarkerBottom = cursorAnchorInfo.getInsertionMarkerBottom() - cursorAnchorInfo.getInsertionMarkerTop();
        Float valueOf = textSizeValue;
        if (valueOf == null) {
            // Estimate the text size from the insertion marker height
            float estimated = insertionMarkerBottom / 1.2f;
            valueOf = Float.isFinite(estimated) && estimated > 0.0f ? Float.valueOf(estimated) : null;
        }
        // Both the width and the text size must be present and strictly positive, so zero or
        // negative values give null.
        if (f == null || valueOf == null || !(f.floatValue() > 0.0f) || !(valueOf.floatValue() > 0.0f)) {
            return null;
        }
        int i2 = 0;
        float f3 = 0.0f;
        int i3 = 0;
        // Steps by code point so surrogate pairs count as one character.
        while (i2 < str.length()) {
            codePointAt = Character.codePointAt(str, i2);
            i2 += Character.charCount(codePointAt);
            // Line feed and carriage return are left out of both the width total and the character
            // count.
            if (codePointAt != 10 && codePointAt != 13) {
                // Wide characters (CJK, Hangul, full-width forms, emoji) take a full em, others are narrower
                if (Character.isWhitespace(codePointAt)) {
                    f2 = 0.3f;
                } else if ((4352 > codePointAt || codePointAt >= 4448) && ((11904 > codePointAt || codePointAt >= 42192) && ((44032 > codePointAt || codePointAt >= 55204) && ((63744 > codePointAt || codePointAt >= 64256) && ((65072 > codePointAt || codePointAt >= 65104) && ((65280 > codePointAt || codePointAt >= 65377) && ((65504 > codePointAt || codePointAt >= 65511) && ((127744 > codePointAt || codePointAt >= 129792) && codePointAt < 131072)))))))) {
                    f2 = 0.55f;
                } else {
                    f2 = 1.0f;
                }
                f3 += f2;
                i3++;
            }
        }
        // The average width per character is in ems; an empty sample, or one made only of line
        // breaks, counts as a full em.
        float floatValue = i3 != 0 ? f3 / i3 : 1.0f;
        // Example: width 1000, text size 40, sample "ab c" gives (0.55+0.55+0.3+0.55)/4 = 0.4875
        // and 1000/(40*0.4875) ≈ 51.3 characters.
        float floatValue2 = f.floatValue() / (valueOf.floatValue() * floatValue);
        // Infinite, NaN and results under two characters per line are all treated as no estimate.
        if (!Float.isFinite(floatValue2) || floatValue2 < 2.0f) {
            return null;
        }
        return Float.valueOf(floatValue2);
    }

    public static void setLineHeight(TextView textView, int i, float f) {
        textView.setLineHeight(i, f);
    }

    public static final void onReadoutStarted(CameraCaptureSession.CaptureCallback callback,
            CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        callback.onReadoutStarted(session, request, timestamp, frameNumber);
    }

    /**
     * Asks the editor for an immediate cursor update; the field filter depends on which
     * AndroidPlatform flag is on, with the lines flag checked first.
     */
    public static final boolean requestLineLayout(InputConnection connection) {
        try {
            if (AndroidPlatform.cursorAnchorLines) {
                // Immediate update with editor bounds, insertion marker, visible lines and text appearance
                return connection.requestCursorUpdates(1, 116);
            } else if (AndroidPlatform.cursorAnchorFilter) {
                // Immediate update with editor bounds and insertion marker
                return connection.requestCursorUpdates(1, 20);
            }
            // With neither flag on, only the immediate-update mode is sent, without a field
            // filter.
            return connection.requestCursorUpdates(1);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Puts the value 1 into the caller's request map under CONTROL_SETTINGS_OVERRIDE, replacing
     * any earlier entry for that key.
     */
    public static final void setSettingsOverrideZoom(LinkedHashMap map) {
        map.put(
                CaptureRequest.CONTROL_SETTINGS_OVERRIDE,
                1
        );
    }
}
