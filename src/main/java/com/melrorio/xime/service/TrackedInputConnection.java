/*
 * Wraps a host InputConnection and forwards every call, while keeping a copy of up to 64
 * characters before the cursor and a history of up to 32 caret positions in memory. commitText
 * with cursor 1 outside composition appends the committed text to that copy. getTextBeforeCursor
 * answers from the copy when it can; otherwise it reads the host and refills the copy. Other
 * edits, selection, composition changes, key events and closing call memory.edited(). The commit,
 * composing and read paths synchronize on memory before touching it.
 */
package com.melrorio.xime.service;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import kotlin.text.StringsKt;

/**
 * Bridges the IME and the host InputConnection, keeping a short mirror of the text before the cursor.
 */
public final class TrackedInputConnection extends InputConnectionWrapper {
  /** Set to true while commitContent is forwarded to the host. */
  public static final ThreadLocal<Boolean> raw = new ThreadLocal<>();
  public final InputConnection base;
  public final EditorTextMemory memory = new EditorTextMemory();

  public TrackedInputConnection(InputConnection base) {
    // Passing false as mutable keeps the wrapped target fixed to the host given here.
    super(base, false);
    this.base = base;
  }

  @Override public boolean commitCompletion(CompletionInfo text) {
    memory.edited();
    return super.commitCompletion(text);
  }

  @Override public boolean commitCorrection(CorrectionInfo correctionInfo) {
    memory.edited();
    return super.commitCorrection(correctionInfo);
  }

  @Override public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
    memory.edited();
    // The previous value is restored in finally, so a nested call on the same thread gets its own
    // flag back, and an exception still resets it.
    Boolean previous = raw.get();
    raw.set(true);
    try {
      return super.commitContent(inputContentInfo, flags, opts);
    } finally {
      raw.set(previous);
    }
  }

  @Override public boolean commitText(CharSequence text, int cursor) {
    // The host is called first so that the copy is only updated once the result is known.
    boolean ok = super.commitText(text, cursor);
    synchronized (memory) {
      boolean wasComposing = memory.composing;
      memory.composing = false;
      // Only a successful plain commit is appended: cursor 1 puts the caret right after the text,
      // and no composition was being replaced; every other case goes to memory.edited().
      if (!ok || text == null || cursor != 1 || wasComposing) {
        memory.edited();
        return ok;
      }
      if (text.length() == 0) return ok;
      // The baseline is the last recorded caret when text is cached, otherwise memory.caret; a
      // negative value means the position is unknown and nothing is tracked.
      int baseline = memory.text == null ? memory.caret : memory.carets.last();
      if (baseline < 0) return ok;
      // Without cached text only the caret moves: caret 10 plus a commit of "ab" gives 12.
      if (memory.text == null) {
        memory.caret = baseline + text.length();
        return ok;
      }
      String next = memory.text + text;
      // Once the combined text passes 64 characters the copy no longer reaches the field start: 60
      // cached plus 10 committed is 70, so reachesStart becomes false and only the last 64 are
      // kept.
      memory.reachesStart = memory.reachesStart && next.length() <= 64;
      memory.text = StringsKt.takeLast(next, 64);
      // The new caret is appended, and the oldest entries are dropped to keep at most 32.
      memory.carets.addLast(baseline + text.length());
      while (memory.carets.size() > 32) memory.carets.removeFirst();
      return ok;
    }
  }

  @Override public boolean setComposingText(CharSequence text, int cursor) {
    boolean ok = super.setComposingText(text, cursor);
    synchronized (memory) {
      if (ok) {
        // A successful empty composing text ends composition and calls edited() only if composing
        // was on; a non-empty one turns composing on, and any failure also calls edited().
        if (text == null || text.length() == 0) {
          if (memory.composing) {
            memory.composing = false;
            memory.edited();
          }
          return ok;
        }
        memory.composing = true;
      }
      memory.edited();
      return ok;
    }
  }

  @Override public boolean setComposingRegion(int start, int end) {
    synchronized (memory) {
      // A non-empty region counts as composing.
      memory.composing = start != end;
      memory.edited();
    }
    return super.setComposingRegion(start, end);
  }

  @Override public boolean finishComposingText() {
    synchronized (memory) {
      if (memory.composing) {
        memory.composing = false;
        memory.edited();
      }
    }
    return super.finishComposingText();
  }

  @Override public CharSequence getTextBeforeCursor(int length, int flags) {
    // Only flags 0 with a non-negative length can be served from the copy.
    if (flags != 0 || length < 0) return super.getTextBeforeCursor(length, flags);
    synchronized (memory) {
      String cached = memory.text;
      // The copy answers when tracking is enabled, nothing is composing, text is cached, and
      // either at most one caret is recorded or echoesCommits is set. A long enough cache gives
      // its suffix; a shorter one that reaches the field start serves requests up to 64 whole,
      // e.g. "hello" for length 10.
      String local = !memory.disabled && !memory.composing && cached != null
          && length >= 0 && (memory.carets.size() <= 1 || memory.echoesCommits)
          ? (cached.length() >= length ? cached.substring(cached.length() - length)
          : memory.reachesStart && length <= 64 ? cached : null)
          : null;
      if (local != null) return local;
    }

    // At least 64 characters are read so that the copy can be refilled.
    int read = Math.max(length, 64);
    CharSequence text = super.getTextBeforeCursor(read, flags);
    synchronized (memory) {
      if (!memory.disabled && !memory.composing && text != null) {
        int baseline = memory.text == null
            ? memory.caret : memory.carets.last();
        if (baseline >= 0) {
          // With nothing cached, the caret history is reset to memory.caret.
          if (memory.text == null) {
            memory.carets.clear();
            memory.carets.addLast(baseline);
          }
          memory.text = StringsKt.takeLast(text.toString(), 64);
          // Getting fewer characters than asked means the field start was reached: asking for 64
          // and getting 20 sets reachesStart.
          memory.reachesStart = text.length() < read && text.length() <= 64;
        }
      }
    }
    // The read may be longer than requested, so only the last length characters are returned.
    return text != null && text.length() > length
        ? text.subSequence(text.length() - length, text.length()) : text;
  }

  @Override public boolean performEditorAction(int action) {
    memory.edited();
    return super.performEditorAction(action);
  }

  @Override public boolean deleteSurroundingText(int before, int after) {
    memory.edited();
    return super.deleteSurroundingText(before, after);
  }

  @Override public boolean deleteSurroundingTextInCodePoints(int before, int after) {
    memory.edited();
    return super.deleteSurroundingTextInCodePoints(before, after);
  }

  @Override public boolean performContextMenuAction(int action) {
    memory.edited();
    return super.performContextMenuAction(action);
  }

  @Override public boolean performPrivateCommand(String action, Bundle data) {
    memory.edited();
    return super.performPrivateCommand(action, data);
  }

  @Override public boolean setSelection(int start, int end) {
    memory.edited();
    return super.setSelection(start, end);
  }

  @Override public void closeConnection() {
    memory.edited();
    super.closeConnection();
  }

  @Override public boolean sendKeyEvent(KeyEvent event) {
    memory.edited();
    return super.sendKeyEvent(event);
  }
}
