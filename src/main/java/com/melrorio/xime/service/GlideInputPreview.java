/*
 * Writes glide previews into the editor as composing text through callbacks supplied by the
 * caller. The first accepted show captures the current connection, session and baseline text;
 * later calls act only while that connection and session are still current and owns still accepts
 * the last written text. Text is written only when the editor has no selection, and a failed
 * selection read counts as a selection. end puts back the original text or calls clear, and every
 * path through it resets the captured state.
 */
package com.melrorio.xime.service;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.text.CharsKt;

/**
 * In-place preview of glide input, written into the editor as composing text
 * and tied to the connection and session it started in.
 */
public final class GlideInputPreview {
    @NonNull public final Function0<InputConnection> connection;
    @NonNull public final Function0<Long> session;
    @NonNull public final Function0<String> baseline;
    @NonNull public final Function0<Boolean> canStart;
    @NonNull public final Function1<String, Unit> mark;
    @NonNull public final Function1<String, Boolean> owns;
    @NonNull public final Function0<Unit> clear;
    /**
     * Captured on the first accepted show and reset by end; a non-null owner means a preview is
     * active.
     */
    @Nullable public InputConnection owner;
    public long ownerSession;
    @Nullable public String original;
    @Nullable public String written;

    public GlideInputPreview(
            @NonNull Function0<InputConnection> connection,
            @NonNull Function0<Long> session,
            @NonNull Function0<String> baseline,
            @NonNull Function0<Boolean> canStart,
            @NonNull Function1<String, Unit> mark,
            @NonNull Function1<String, Boolean> owns,
            @NonNull Function0<Unit> clear) {
        this.connection = connection;
        this.session = session;
        this.baseline = baseline;
        this.canStart = canStart;
        this.mark = mark;
        this.owns = owns;
        this.clear = clear;
    }

    /** Shows {@code text} as the editor's composing text, after the original
     *  text unless {@code raw}. Empty text ends the preview; requests from
     *  another session, or while the editor has a selection, are ignored. */
    public final void show(String text, long requestSession, boolean raw) {
        // Requests from another session are dropped before anything else, even an empty one that
        // would end the preview.
        if (session.invoke() != requestSession) return;
        if (text.length() == 0) {
            end();
            return;
        }

        // Starting a preview needs canStart, a current connection and an empty selection; if any
        // of them fails, the state stays untouched.
        if (owner == null) {
            if (!canStart.invoke()) return;
            InputConnection c = connection.invoke();
            if (c == null) return;
            Object empty;
            try {
                CharSequence selected = c.getSelectedText(0);
                empty = selected == null || selected.length() == 0;
            } catch (Throwable e) {
                empty = kotlin.ResultKt.createFailure(e);
            }
            if (!(Boolean) (empty instanceof kotlin.Result.Failure ? false : empty)) return;
            owner = c;
            ownerSession = session.invoke();
            original = baseline.invoke();
        }

        // The editor connection or session may have changed since the preview started; then
        // nothing is written.
        InputConnection connection = owner;
        if (connection == null
                || this.connection.invoke() != connection
                || session.invoke() != ownerSession) {
            return;
        }
        String w = written;
        // Once text has been written, owns must still accept it before it is overwritten.
        if (w != null && !owns.invoke(w)) return;

        Object empty;
        try {
            CharSequence selected = connection.getSelectedText(0);
            empty = selected == null || selected.length() == 0;
        } catch (Throwable e) {
            empty = kotlin.ResultKt.createFailure(e);
        }
        if (!(Boolean) (empty instanceof kotlin.Result.Failure ? false : empty)) return;
        String baseline = original == null ? "" : original;

        // A space goes in only between two non-whitespace ends: baseline "hello" with text "world"
        // gives "hello world", while baseline "hello " adds no extra space. text is non-empty
        // here, so first is safe.
        String separator = baseline.length() > 0
                && !CharsKt.isWhitespace(StringsKt.last(baseline))
                && !CharsKt.isWhitespace(StringsKt.first(text)) ? " " : "";
        if (!raw) {
            text = baseline + separator + text;
        }
        if (text.equals(written)) return;

        // Leading whitespace stays plain; the rest of a combined preview is
        // underlined.
        int stable = 0;
        // Counts the leading whitespace of a combined preview; all-whitespace text gets -1, and in
        // raw mode stable stays 0, so raw text is never underlined.
        if (!raw) {
            while (stable < text.length() && CharsKt.isWhitespace(text.charAt(stable))) stable++;
            if (stable == text.length()) stable = -1;
        }
        // Underlining needs at least one leading whitespace character: " ab" gives stable 1 and
        // underlines "ab", while "ab" gives stable 0 and stays plain.
        boolean underlined = stable > 0;
        CharSequence displayed = text;
        if (underlined) {
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new UnderlineSpan(), stable, styled.length(), 33);
            displayed = styled;
        }
        Object accepted;
        try {
            accepted = connection.setComposingText(displayed, 1);
        } catch (Throwable e) {
            accepted = kotlin.ResultKt.createFailure(e);
        }
        // Only an accepted write updates written and calls mark, so a rejected or throwing
        // setComposingText keeps the previous state and the same text is tried again on the next
        // call.
        if ((Boolean) (accepted instanceof kotlin.Result.Failure ? false : accepted)) {
            written = text;
            mark.invoke(text);
        }
    }

    /**
     * Up to 64 characters that precede the preview in the editor, for a
     * preview without original text. Null when they cannot be read.
     */
    @org.jetbrains.annotations.Nullable
    public final String textBeforePreview() {
        InputConnection c = owner;
        String written = this.written;
        // Only a preview started without original text qualifies, and only while its connection,
        // session and ownership still hold.
        if (c == null || written == null || original != null) return null;
        if (connection.invoke() != c || session.invoke() != ownerSession) return null;
        if (!owns.invoke(written)) return null;
        Object empty;
        try {
            CharSequence selected = c.getSelectedText(0);
            empty = selected == null || selected.length() == 0;
        } catch (Throwable e) {
            empty = kotlin.ResultKt.createFailure(e);
        }
        if (!(Boolean) (empty instanceof kotlin.Result.Failure ? false : empty)) return null;
        // Read past the preview (it sits at the cursor), then strip it.
        final int window = 64;
        String overshoot;
        try {
            // Example: with written "abc" this requests 67 characters, then drops the trailing
            // "abc" and keeps at most the last 64 before it.
            CharSequence before = c.getTextBeforeCursor(window + written.length(), 0);
            overshoot = before != null ? before.toString() : null;
        } catch (Throwable e) {
            overshoot = null;
        }
        // If the text before the cursor does not end with the preview, it cannot be stripped off,
        // so null is returned.
        if (!(overshoot instanceof String)
                || !StringsKt.endsWith(overshoot, written, false)) {
            return null;
        }
        return StringsKt.takeLast(StringsKt.dropLast(overshoot, written.length()), window);
    }

    /** Ends the preview. With no selection in the editor, the original text
     *  is restored as composing text, or the preview is cleared when there
     *  was none. */
    public final void end() {
        InputConnection connection = owner;
        String written = this.written;
        // Nothing was written, so the editor is left alone and only the state is reset.
        if (connection == null || written == null) {
            owner = null;
            original = null;
            this.written = null;
            return;
        }
        // With another connection or session, or text that owns rejects, the editor is not touched
        // either.
        if (this.connection.invoke() != connection || session.invoke() != ownerSession || !owns.invoke(written)) {
            owner = null;
            original = null;
            this.written = null;
            return;
        }

        Object empty;
        try {
            CharSequence selected = connection.getSelectedText(0);
            empty = selected == null || selected.length() == 0;
        } catch (Throwable e) {
            empty = kotlin.ResultKt.createFailure(e);
        }
        // With a selection or a failed selection read, the editor is left as it is.
        if ((Boolean) (empty instanceof kotlin.Result.Failure ? false : empty)) {
            if (original != null) {
                Object restored;
                try {
                    restored = connection.setComposingText(original, 1);
                } catch (Throwable e) {
                    restored = kotlin.ResultKt.createFailure(e);
                }
                if ((Boolean) (restored instanceof kotlin.Result.Failure ? false : restored)) {
                    mark.invoke(original);
                    owner = null;
                    original = null;
                    this.written = null;
                    return;
                }
            }
            // Reached with a null original, or with a non-null original whose restore failed; only
            // the first case clears, and the second just resets.
            if (original == null) clear.invoke();
        }
        owner = null;
        original = null;
        this.written = null;
    }

}
