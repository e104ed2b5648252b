/*
 * Custom text field that replaces the platform's long-press selection with its own. A runnable
 * posted on touch-down handles the long-press: it selects the word at the press point, or places
 * the caret and offers paste. Later move events extend that word or drag one end of the selection.
 * onDraw paints a bar and dot at each selection end using endGeometry, and onTouchEvent hit-tests
 * those same positions, so the drawn handles and the touch targets agree. State set on down or
 * long-press (dragMode, anchor, wordStart/wordEnd, downX/downY) is read on move, and focus,
 * selection and touch-down changes all go through notifyActions.
 */
package com.melrorio.xime.ui.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.BreakIterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

/**
 * EditText that draws its own selection handles and reports through
 * [onSelectionActionsChanged] whether contextual actions should be shown.
 * Long-press selects the word under the finger (or places the caret and
 * offers paste), and dragging a handle moves that end of the selection.
 */
public final class PopupSelectableEditText extends EditText {

    /**
     * Bounds of the long-pressed word as [start, end) offsets; while dragMode is 1 this word stays
     * inside the selection as it is extended either way.
     */
    public int wordStart;
    public int wordEnd;
    /**
     * Fixed end of the selection while a handle is dragged: the end opposite the grabbed handle,
     * captured on ACTION_DOWN.
     */
    public int anchor;
    /** 0 = none, 1 = extending a long-pressed word, 2/3 = dragging the start/end handle, 4 = caret placed by long-press. */
    public int dragMode;
    /**
     * Touch-down point; the long-press works at this spot, and movement beyond the touch slop from
     * it cancels the pending long-press.
     */
    public float downX;
    public float downY;
    /**
     * Set when a long-press lands on whitespace or empty text and places a caret; it keeps actions
     * shown with an empty selection until the next touch-down, a non-empty selection or loss of
     * focus.
     */
    public boolean pasteOffered;
    /**
     * Last value sent to the listener, so the listener is called only when the decision flips.
     */
    public boolean actionsShown;
    @Nullable public Function1<? super Boolean, Unit> onSelectionActionsChanged;

    /**
     * Posted with the long-press timeout on a plain touch-down, and removed on up, cancel,
     * movement past the slop and detach.
     */
    public final Runnable longPress = new PopupTextRunnable(this, 1);
    public int handleColor;
    /**
     * Created on first draw and reused afterwards.
     */
    public Paint paint;

    /** When non-zero, replaces the text color as the selection-handle color. */
    public final int getHandleColor() {
        return handleColor;
    }

    public final void setHandleColor(int value) {
        handleColor = value;
        // Redraws so the handles take the new color at once.
        invalidate();
    }

    @Nullable
    public final Function1<? super Boolean, Unit> getOnSelectionActionsChanged() {
        return onSelectionActionsChanged;
    }

    /** Notified when the contextual action set should show/hide ([true] = show). */
    public final void setOnSelectionActionsChanged(@Nullable Function1<? super Boolean, Unit> value) {
        onSelectionActionsChanged = value;
    }

    public PopupSelectableEditText(@NonNull Context context) {
        super(context);
        // Platform long-click is turned off; long-press goes through the posted runnable instead.
        setLongClickable(false);
    }

    /** Caret/handle position of [end]: the trailing handle belongs to the previous
     *  line while sitting on the wrap point, unlike the leading end. */
    public final Triple endGeometry(Layout layout, int end, boolean preferPrevLine) {
        // Example: if a line wraps at offset 10, a trailing end at 10 reports the right edge and
        // vertical span of the previous line, while a leading end at 10 sits at the start of the
        // next line. The returned x, top and bottom include padding but not scroll.
        int line = layout.getLineForOffset(end);
        float x;
        if (preferPrevLine && line > 0 && end == layout.getLineStart(line)) {
            line--;
            x = layout.getLineRight(line);
        } else {
            x = layout.getPrimaryHorizontal(end);
        }
        return new Triple(
            getTotalPaddingLeft() + x,
            getTotalPaddingTop() + (float) layout.getLineTop(line),
            getTotalPaddingTop() + (float) layout.getLineBottom(line));
    }

    public final void notifyActions() {
        // Actions show only while focused and either paste has been offered at a caret or a
        // non-empty range is selected.
        boolean s = isFocused() && (pasteOffered || getSelectionStart() != getSelectionEnd());
        if (s != actionsShown) {
            actionsShown = s;
            Function1<? super Boolean, Unit> function1 = onSelectionActionsChanged;
            if (function1 != null) {
                function1.invoke(s);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops a pending long-press so it cannot run after the view leaves the window.
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Handles are drawn only for a non-empty selection in a focused view whose text has been
        // laid out.
        if (layout == null || !isFocused() || !hasSelection()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The dot radius is 4.5 dp and the bar is 2 dp wide (density on each side of x); at
        // density 2 that gives 9 px dots and a 4 px bar.
        float radius = 4.5f * density;
        Paint paint = this.paint;
        if (paint == null) {
            paint = new Paint(1);
            this.paint = paint;
        }
        // A handleColor of 0 falls back to the current text color.
        paint.setColor(handleColor != 0 ? handleColor : getCurrentTextColor());
        // The ends are ordered min then max: the leading end gets its dot at the line top, and the
        // trailing end gets its dot at the bottom and the previous-line choice at a wrap.
        for (Pair pair : (List<Pair>) java.util.Arrays.asList(
                new Pair(Integer.valueOf(Math.min(getSelectionStart(), getSelectionEnd())), false),
                new Pair(Integer.valueOf(Math.max(getSelectionStart(), getSelectionEnd())), true))) {
            int end = ((Number) pair.getFirst()).intValue();
            boolean trailing = ((Boolean) pair.getSecond()).booleanValue();
            Triple triple = endGeometry(layout, end, trailing);
            float x = ((Number) triple.getFirst()).floatValue();
            float top = ((Number) triple.getSecond()).floatValue();
            float bottom = ((Number) triple.getThird()).floatValue();
            canvas.drawRect(x - density, top, x + density, bottom, paint);
            canvas.drawCircle(x, trailing ? bottom : top, radius, paint);
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            pasteOffered = false;
        }
        // Losing focus withdraws the paste offer so the actions hide; gaining focus re-evaluates
        // them against the current selection.
        notifyActions();
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A real range replaces any caret paste offer.
        if (selStart != selEnd) {
            pasteOffered = false;
        }
        notifyActions();
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new touch first withdraws a paste offer left by an earlier long-press.
                pasteOffered = false;
                notifyActions();
                float x = event.getX();
                float y = event.getY();
                Layout layout = getLayout();
                int hit = 0;
                if (layout != null && isFocused() && hasSelection()) {
                    int start = Math.min(getSelectionStart(), getSelectionEnd());
                    int end = Math.max(getSelectionStart(), getSelectionEnd());
                    // Each handle's hit area reaches 24 dp around its x and around its line's
                    // vertical span; the handle positions are shifted by scroll to match touch
                    // coordinates.
                    float slop = 24f * getResources().getDisplayMetrics().density;
                    float bestDistance = Float.MAX_VALUE;
                    for (Pair pair : (List<Pair>) java.util.Arrays.asList(
                            new Pair(2, start),
                            new Pair(3, end))) {
                        int mode = ((Number) pair.getFirst()).intValue();
                        Triple triple = endGeometry(layout, ((Number) pair.getSecond()).intValue(), mode == 3);
                        float ex = ((Number) triple.getFirst()).floatValue() - getScrollX();
                        float top = ((Number) triple.getSecond()).floatValue() - getScrollY();
                        float bottom = ((Number) triple.getThird()).floatValue() - getScrollY();
                        // When both handles are in reach, the one nearer horizontally wins. On a
                        // tie the start handle keeps the hit, because it is checked first and the
                        // test is strictly less-than.
                        if (y >= top - slop && y <= bottom + slop && Math.abs(x - ex) <= slop && Math.abs(x - ex) < bestDistance) {
                            bestDistance = Math.abs(x - ex);
                            hit = mode;
                        }
                    }
                    if (hit != 0) {
                        // Grabbing the start handle pins the end as anchor, and grabbing the end
                        // handle pins the start.
                        anchor = hit == 2 ? end : start;
                    }
                }
                dragMode = hit;
                // A handle grab consumes the down and stops parents from intercepting, so the base
                // class never sees it and no long-press is posted.
                if (hit != 0) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                downX = event.getX();
                downY = event.getY();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // A drag or long-press gesture ends here and the event is consumed; a plain tap
                // goes on to the base class.
                if (dragMode != 0) {
                    dragMode = 0;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != 0) {
                    int offset = getOffsetForPosition(event.getX(), event.getY());
                    // The whole word always stays selected. Example with word [5,9): finger at 12
                    // selects [5,12), at 7 keeps [5,9), at 2 selects [2,9).
                    if (dragMode == 1) {
                        if (offset >= wordStart) {
                            setSelection(wordStart, Math.max(offset, wordEnd));
                        } else {
                            setSelection(offset, wordEnd);
                        }
                    } else if (dragMode != 4 && offset != anchor) {
                        setSelection(Math.min(anchor, offset), Math.max(anchor, offset));
                    }
                    return true;
                }
                // Movement past the touch slop on either axis means the touch is no longer a
                // long-press, so the pending runnable is dropped.
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                    break;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Long-press action: ends the base class's handling at the press point, takes focus, fires
     * click listeners and haptics, and blocks parent interception. It then selects the word under
     * downX/downY, or places the caret and offers paste when there is no word.
     */
    final void handleLongPress() {
        if (getLayout() == null) {
            return;
        }
        // A synthetic cancel at the press point is fed to the base class so it stops treating this
        // touch as its own gesture.
        MotionEvent obtain = MotionEvent.obtain(0L, 0L, 3, downX, downY, 0);
        super.onTouchEvent(obtain);
        obtain.recycle();
        requestFocus();
        callOnClick();
        performHapticFeedback(0);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        int offset = getOffsetForPosition(downX, downY);
        String text = getText() != null ? getText().toString() : null;
        if (text == null) {
            text = "";
        }
        IntRange wordRange = null;
        if (text.length() != 0) {
            // The offset is clamped to a valid character index, so a press at the text end tests
            // the last character. Whitespace right after a word steps back one: in "abc def", a
            // press at offset 3 (the space) moves to 2 and selects "abc".
            int coerceIn = RangesKt.coerceIn(offset, 0, text.length() - 1);
            if (Character.isWhitespace(text.charAt(coerceIn))
                    && coerceIn > 0 && !Character.isWhitespace(text.charAt(coerceIn - 1))) {
                coerceIn--;
            }
            if (!Character.isWhitespace(text.charAt(coerceIn))) {
                BreakIterator iterator = BreakIterator.getWordInstance(getTextLocale());
                iterator.setText(text);
                // The start is the offset itself if it is already a boundary, else the preceding
                // word boundary. The end is the next boundary, or the text length if none follows.
                int start = iterator.isBoundary(coerceIn) ? coerceIn : iterator.preceding(coerceIn);
                int end = iterator.following(coerceIn);
                if (end == -1) {
                    end = text.length();
                }
                // preceding returns BreakIterator.DONE (-1) when no earlier boundary exists, and
                // this check rejects that.
                if (start >= 0 && start < end) {
                    wordRange = new IntRange(start, end);
                }
            }
        }
        // No word (empty text or whitespace under the finger): the caret goes to the clamped
        // offset, paste is offered, and mode 4 swallows moves until the finger lifts.
        if (wordRange == null) {
            setSelection(RangesKt.coerceIn(offset, 0, length()));
            pasteOffered = true;
            notifyActions();
            dragMode = 4;
            return;
        }
        wordStart = wordRange.getFirst();
        // getLast holds the exclusive end from following(), which serves directly as the selection
        // end.
        wordEnd = wordRange.getLast();
        setSelection(wordStart, wordEnd);
        dragMode = 1;
    }
}
