/*
 * Tracks an inline composition. While it is active, it keeps the composed text and takes the
 * host's reported start when the reported span has the right length. While it is inactive, it
 * records a collapsed caret as the anchor. ended puts the fields back to their idle values.
 */
package com.melrorio.xime.service;

public final class InlineCompositionTracker {
    public boolean active;
    public String text;
    public int start;
    public int anchor;
    public int caret;
    public boolean hostReportedSpan;

    /**
     * Returns to idle, with -1 marking start and anchor as unknown.
     */
    public final void ended() {
        this.active = false;
        this.text = null;
        this.start = -1;
        this.anchor = -1;
        this.hostReportedSpan = false;
    }

    public final void selectionReported(int selectionStart, int selectionEnd, int compositionStart, int compositionEnd) {
        if (this.active) {
            String text = this.text;
            // The host's span is taken only when its length equals the tracked text's length. For
            // example, text "ni" with span 4..6 sets start to 4, while span 4..7 leaves everything
            // as it was.
            if (text != null && compositionStart >= 0 && compositionEnd - compositionStart == text.length()) {
                this.start = compositionStart;
                this.hostReportedSpan = true;
                return;
            }
            return;
        }
        // A collapsed caret becomes the anchor unless the host reports a non-empty composition span.
        this.anchor = (selectionStart < 0 || selectionStart != selectionEnd
                || (compositionStart >= 0 && compositionStart != compositionEnd)) ? -1 : selectionStart;
    }
}
