/*
 * Pairs an editor session number with the InputConnection it was obtained for, as an immutable
 * value whose equality, hash and text form all come from both fields.
 */
package com.melrorio.xime.service;

import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;

/** An input connection together with the editor session it belongs to. */
public final class EditorReadCapability$ReadableEditor {
    public final long session;

    @NonNull
    public final InputConnection connection;

    public EditorReadCapability$ReadableEditor(long session, @NonNull InputConnection connection) {
        this.session = session;
        this.connection = connection;
    }


    /**
     * Two pairs are equal only when the session numbers match and the connections are equal by
     * InputConnection.equals, so the same connection under another session is a different value.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorReadCapability$ReadableEditor)) return false;
        EditorReadCapability$ReadableEditor that = (EditorReadCapability$ReadableEditor) o;
        if (session != that.session) return false;
        return connection.equals(that.connection);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(session) * 31 + connection.hashCode();
    }

    @Override
    public String toString() {
        return "ReadableEditor(session=" + session
                + ", connection=" + connection + ")";
    }
}
