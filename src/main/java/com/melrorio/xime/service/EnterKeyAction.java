/*
 * Decides what the Enter key does in the focused field from its EditorInfo imeOptions and
 * InputType bits. enter first asks editorAction for a usable declared action, then applies the
 * caller's forceKey and allowSendAction switches, and finally falls back to a newline for text
 * fields or to the plain Enter key. Each outcome is a Plan: the singleton markers compare by type,
 * while EditorAction carries the action id and compares by it.
 */
package com.melrorio.xime.service;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import kotlin.collections.ArraysKt;

public abstract class EnterKeyAction {
    /**
     * Only these four actions count as usable in editorAction; SEND, NONE, UNSPECIFIED and any
     * other action id yield null there, and SEND gets its own handling in enter.
     */
    public static final Set<Integer> actions = ArraysKt.toSet(new Integer[]{
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_DONE
    });

    /** What pressing Enter should do. */
    public interface Plan {
    }

    public static final class EnterKey implements Plan {
        /**
         * Shared instance; equality is by type, so any other instance still compares equal to it.
         */
        public static final EnterKey INSTANCE = new EnterKey();

        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
            if (this == o) return true;
            return o instanceof EnterKey;
        }

        @Override
        public int hashCode() {
            // Any constant keeps hashCode consistent with equals, since all instances of this type
            // are equal.
            return 492883620;
        }

        @Override
        public String toString() {
            return "EnterKey";
        }
    }

    public static final class CtrlEnterKey implements Plan {
        public static final CtrlEnterKey INSTANCE = new CtrlEnterKey();

        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
            if (this == o) return true;
            return o instanceof CtrlEnterKey;
        }

        @Override
        public int hashCode() {
            return 1915679663;
        }

        @Override
        public String toString() {
            return "CtrlEnterKey";
        }
    }

    public static final class ShiftEnterKey implements Plan {
        public static final ShiftEnterKey INSTANCE = new ShiftEnterKey();

        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
            if (this == o) return true;
            return o instanceof ShiftEnterKey;
        }

        @Override
        public int hashCode() {
            return -623452436;
        }

        @Override
        public String toString() {
            return "ShiftEnterKey";
        }
    }

    public static final class EditorAction implements Plan {
        /**
         * The EditorInfo action id to perform, as taken from the masked imeOptions.
         */
        public final int action;

        public EditorAction(int action) {
            this.action = action;
        }


        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof EditorAction)) return false;
            EditorAction that = (EditorAction) o;
            return action == that.action;
        }


        @Override
        public int hashCode() {
            return Integer.hashCode(action);
        }

        @Override
        public String toString() {
            return "EditorAction(action=" + action + ")";
        }
    }

    public static final class Newline implements Plan {
        public static final Newline INSTANCE = new Newline();

        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
            if (this == o) return true;
            return o instanceof Newline;
        }

        @Override
        public int hashCode() {
            return 544280503;
        }

        @Override
        public String toString() {
            return "Newline";
        }
    }

    /** {@code forceKey} keeps the plain Enter key when the field declares no
     *  usable action; {@code allowSendAction} turns a declared SEND action
     *  into an editor action. Multi-line text fields and text fields with a
     *  SEND action otherwise get a newline. */
    @NonNull
    public static Plan enter(int imeOptions, int inputType, boolean forceKey, boolean allowSendAction) {
        Integer action = editorAction(imeOptions);
        // A declared GO, SEARCH, NEXT or DONE wins over every switch below, including forceKey.
        if (action != null) return new EditorAction(action);
        EnterKey plain = EnterKey.INSTANCE;
        if (forceKey) return plain;
        // SEND is only an editor action when the caller asks for it.
        if (allowSendAction
                && (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND
                && (imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            return new EditorAction(EditorInfo.IME_ACTION_SEND);
        }
        // From here on no usable action is declared. Example: a single-line TYPE_CLASS_TEXT field
        // with IME_ACTION_SEND and allowSendAction false gives textClass and send both true, so
        // the result is Newline; a number field with the same options gives EnterKey.
        boolean multiline = (inputType & (InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)) != 0;
        boolean textClass = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
        // Unlike the check above, this one ignores IME_FLAG_NO_ENTER_ACTION, so a text field
        // declaring SEND gets a newline even with that flag set.
        boolean send = (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND;
        if (textClass && multiline || send && textClass) return Newline.INSTANCE;
        return plain;
    }

    /** A usable declared action of the focused field, or null. */
    @Nullable
    public static Integer editorAction(int imeOptions) {
        int action = imeOptions & EditorInfo.IME_MASK_ACTION;
        // IME_FLAG_NO_ENTER_ACTION asks for no action on Enter, so any declared action is then
        // ignored.
        boolean overridden = (imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
        if (overridden || !actions.contains(action)) return null;
        return action;
    }
}
