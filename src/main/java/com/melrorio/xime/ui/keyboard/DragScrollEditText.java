/*
 * A text field that scrolls sideways under a horizontal drag and controls its own cursor
 * visibility. onTouchEvent records the down point. Once a mostly horizontal move passes the slop,
 * it scrolls by each finger delta, clamped to the first line's extent. Focus, selection, text,
 * scroll and cursorWanted changes all lead into applyCursor, restartBlink and resetTextScroll.
 * These share cursorWanted, ownCursor and blinkOn, and onDraw reads the same state to paint the
 * cursor bar.
 */
package com.melrorio.xime.ui.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EditText;

import com.melrorio.xime.platform.AndroidPlatform;

import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;

/**
 * 可横向拖动滚动的输入框。
 *
 * 手指横向拖动超过触摸阈值后，不再让父视图拦截触摸，由自身滚动文字。
 * ownCursor 为 true 时把系统光标设为透明并自绘闪烁光标，否则按光标是否在可见区域切换系统光标。
 */
public final class DragScrollEditText extends EditText {
    /**
     * Coordinates of the ACTION_DOWN that began the current gesture; each move is measured against
     * them to decide whether it becomes a drag.
     */
    public float downX = 0f;
    public float downY = 0f;
    /**
     * X of the previous move event; each drag step scrolls by the difference from this, not from
     * downX.
     */
    public float lastX = 0f;
    /**
     * Set once a move passes the slop horizontally; while true, moves and the ending up or cancel
     * are consumed here instead of reaching the superclass.
     */
    public boolean dragging = false;
    /**
     * Platform touch slop in pixels, the horizontal travel a move must exceed before a drag
     * starts.
     */
    public final int touchSlop;

    // 是否该显示光标。
    public boolean cursorWanted = true;

    /**
     * Fixed at construction from AndroidPlatform.textCursorDrawable; true selects the self-drawn
     * blinking bar over toggling the system cursor.
     */
    public final boolean ownCursor;
    /**
     * Cursor bar width in pixels: 2 dp rounded, at least 1; for example, density 2.625 gives
     * round(5.25) = 5.
     */
    public final int cursorWidth;
    /**
     * Reused by every onDraw; its color is reset from the current text color on each draw.
     */
    public final Paint cursorPaint = new Paint();
    /**
     * Blink phase; onDraw paints the bar only while this is true.
     */
    public boolean blinkOn = true;
    /** Flips the drawn cursor every 500 ms while the field is attached, focused and wants one. */
    public final Runnable blink = () -> {
        blinkOn = !blinkOn;
        invalidate();
        // Reschedules only while attached, focused and wanted, so the loop ends by itself after
        // blur, detach or cursorWanted becoming false.
        if (isAttachedToWindow() && isFocused() && cursorWanted) postDelayed(this.blink, 500);
    };

    // 父类构造期间的回调早于这里的状态初始化，ready 之前一律跳过。
    public final boolean ready;

    /**
     * For the own-cursor mode, installs a fully transparent drawable cursorWidth wide as the
     * system cursor, so only the bar painted in onDraw shows.
     */
    public DragScrollEditText(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ownCursor = AndroidPlatform.textCursorDrawable;
        var mDpi = getResources().getDisplayMetrics();
        cursorWidth = Math.max(1, MathKt.roundToInt(2f * mDpi.density));

        if (ownCursor) {
            var cursorDrawable = new GradientDrawable();
            cursorDrawable.setColor(0);
            cursorDrawable.setSize(cursorWidth, 1);
            setTextCursorDrawable(cursorDrawable);
        }

        ready = true;
    }

    // ---------- 光标显示 ----------

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (ready) {
            final var text = getText();
            boolean empty = text == null || text.length() == 0;
            // Scrolls back to the start unless the field is focused, wants a cursor and has text.
            if (empty || !cursorWanted || !focused) resetTextScroll();
        }
        // Called in every case; on blur it only cancels the pending flip, because restartBlink
        // posts again only while focused.
        restartBlink();
    }

    /**
     * In own-cursor mode the system cursor just mirrors cursorWanted. Otherwise a wanted cursor
     * stays visible when there is no layout or no single valid caret. A caret shows only if its x
     * lies in the scrolled visible width, with 2 px of tolerance.
     */
    public final void applyCursor() {
        if (!ready) return;
        boolean vis = cursorWanted;
        if (!ownCursor) {
            if (!vis) vis = false;
            else {
                var layout = getLayout();
                if (layout == null) vis = true;
                else {
                    int selStart = getSelectionStart();
                    int selEnd = getSelectionEnd();
                    if (selStart < 0 || selStart != selEnd || selEnd > layout.getText().length())
                        vis = true;
                    else {
                        float cursorX = layout.getPrimaryHorizontal(selEnd) + 0f - 0f;
                        // Example: with scrollX 100 and visible width 300, a caret x from 98 to
                        // 402 keeps the system cursor shown, and 403 hides it.
                        int visibleWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();

                        // 光标滚出可见区域时隐藏系统光标
                        vis = !(cursorX < (getScrollX() - 2)) && !(cursorX > (getScrollX() + visibleWidth + 2));
                    }
                }
            }
        }
        // setCursorVisible is called only when the state actually differs.
        if (isCursorVisible() != vis) setCursorVisible(vis);
    }

    /**
     * Resets to the visible phase and schedules the next flip 500 ms later. Removing pending
     * callbacks first keeps at most one blink loop, however often this runs. Does nothing in
     * system-cursor mode.
     */
    public final void restartBlink() {
        if (!ready || !ownCursor) return;
        removeCallbacks(blink);
        blinkOn = true;
        invalidate();
        if (isAttachedToWindow() && isFocused() && cursorWanted) {
            postDelayed(blink, 500);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts blinking when the view is attached while already focused.
        restartBlink();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops any pending flip so the loop stops once the view leaves the window.
        if (ready) removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (!ready) return;
        // Posted, so the visibility check runs on a later message after this callback; the blink
        // restart keeps the bar solid right after a caret move.
        post(DragScrollEditText.this::applyCursor);
        restartBlink();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // When the text becomes empty, scroll resets now and again in a posted task. The task
        // re-reads the text and resets only if the field is still empty then.
        if (ready && (text == null || text.length() == 0)) {
            resetTextScroll();
            post(() -> {
                CharSequence current = getText();
                if (current == null || current.length() == 0) resetTextScroll();
            });
        }
        restartBlink();
    }

    @Override
    public final void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        // Every scroll change, including drag steps and resetTextScroll, re-checks system cursor
        // visibility.
        applyCursor();
    }

    /**
     * 自绘光标：按当前文字颜色画在可见区域内。
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || !ownCursor || !cursorWanted || !blinkOn || !isFocused()) return;
        var layout = getLayout();
        if (layout == null) return;
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if (selStart < 0 || selStart != selEnd || selEnd > layout.getText().length()) return;

        float cursorX = layout.getPrimaryHorizontal(selEnd) + 0f - 0f;
        int visibleWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        // Skips the bar when the caret lies over 2 px outside the scrolled visible area; here the
        // width uses compound padding, not total padding as applyCursor does.
        if (cursorX < (0f + getScrollX() - 2) || cursorX > (0f + getScrollX() + visibleWidth + 2)) return;
        int lineNum = layout.getLineForOffset(selEnd);

        // Lines start below the top extended padding. When the layout is shorter than the box,
        // part of the leftover height is added: all of it for masked gravity 0x50, half for other
        // values, none for 0x30. Example: remaining 100 and layout height 60 give a gap of 40 or
        // 20.
        int baseline = getExtendedPaddingTop();
        int centerVertical = getGravity() & 0x70;
        if (centerVertical != 0x30) {
            int remaining = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int totalHeight = layout.getHeight();

            int gapY = totalHeight >= remaining ? 0
                    : (centerVertical == 0x50 ? remaining - totalHeight : (remaining - totalHeight) / 2);

            baseline += gapY;
        }

        // Layout x is shifted by the left padding into view coordinates, then clamped so the bar
        // stays between the padded edges of the scrolled view. The max keeps the upper bound from
        // falling below the lower one in a very narrow view.
        int startX = MathKt.roundToInt(0f + getCompoundPaddingLeft() + cursorX);
        int startY = baseline + layout.getLineTop(lineNum);

        int offset = getCompoundPaddingLeft() + getScrollX();
        int offset2 = getWidth() + getScrollX() - getCompoundPaddingRight();
        startX = RangesKt.coerceIn(startX, offset, Math.max(getScrollX() + getCompoundPaddingLeft(), offset2 - cursorWidth));
        cursorPaint.setColor(getCurrentTextColor());
        // The bar spans from the caret line's top to its bottom, offset by the same vertical gap.
        canvas.drawRect(startX, startY, startX + cursorWidth, baseline + layout.getLineBottom(lineNum), cursorPaint);
    }

    /**
     * 横向滚动回到起点。
     */
    public final void resetTextScroll() {
        // Only horizontal scroll is reset; vertical scroll is kept, and nothing is done when
        // already at 0.
        if (0 + getScrollX() != 0) scrollTo(0, getScrollY());
    }

    /**
     * 横向拖拽滚动处理。
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Down events and moves that are not drags go to the superclass, so taps and selection
        // keep working.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                downX = event.getX();
                downY = event.getY();
                lastX = event.getX();
                dragging = false;
            }
            case MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;

                    // A drag starts only when horizontal travel exceeds the slop and is at least
                    // the vertical travel. With slop 8, dx 10 and dy 6 starts one; dx 10 and dy 12
                    // does not.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) >= Math.abs(dy)) {
                        dragging = true;

                        // 拖动开始后不再让父视图拦截触摸
                        ViewParent parent = getParent();
                        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                        // 给父类发 CANCEL，结束它自己的触摸处理
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }

                if (dragging) {
                    // A finger moving left gives a positive delta, raising scrollX and revealing
                    // text further right.
                    float deltaX = lastX - event.getX();

                    var layout = getLayout();
                    if (layout != null && layout.getLineCount() != 0) {
                        int visibleWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
                        int targetScroll = MathKt.roundToInt(deltaX) + getScrollX();
                        // Clamped to the first line only, from the floor of its left edge to the
                        // ceil of its right edge minus the visible width. Example: a line spanning
                        // 0..500 with width 300 gives range 0..200, so a target of 250 becomes
                        // 200.
                        int minScroll = (int) (float) Math.floor(layout.getLineLeft(0));
                        int maxScroll = Math.max(minScroll, (int) (float) Math.ceil(layout.getLineRight(0)) - visibleWidth);
                        int nextScroll = RangesKt.coerceIn(targetScroll, Math.min(minScroll, maxScroll), maxScroll);

                        if (nextScroll != getScrollX()) scrollTo(nextScroll, getScrollY());
                    }

                    lastX = event.getX();
                    // A drag move is consumed and never reaches the superclass.
                    return true;
                }
            }
            case MotionEvent.ACTION_UP,
                 MotionEvent.ACTION_CANCEL -> {
                // An up or cancel that ends a drag clears the flag and is consumed; any other goes
                // to the superclass.
                if (dragging) {
                    dragging = false;
                    return true;
                }
            }
            default -> {
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it applies the same scroll-reset rule as
     * onFocusChanged and refreshes visibility and blink, which stops the loop when no cursor is
     * wanted.
     */
    public final void setCursorWanted(boolean wanted) {
        if (cursorWanted == wanted) return;
        cursorWanted = wanted;
        if (ready) {
            final var text = getText();
            boolean empty = text == null || text.length() == 0;
            if (empty || !cursorWanted || !isFocused()) resetTextScroll();
        }
        applyCursor();
        restartBlink();
    }

}
