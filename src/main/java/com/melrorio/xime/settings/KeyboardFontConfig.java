/*
 * Immutable value naming four fonts, for keys, key labels, candidates and comments, with
 * field-wise equality, hashing and a text form. equals and hashCode call methods on every field,
 * so all four fonts must be non-null.
 */
package com.melrorio.xime.settings;

public final class KeyboardFontConfig {

    public final String keyFont;
    public final String keyLabelFont;
    public final String candidateFont;
    public final String commentFont;

    public KeyboardFontConfig(String keyFont, String keyLabelFont, String candidateFont, String commentFont) {
        this.keyFont = keyFont;
        this.keyLabelFont = keyLabelFont;
        this.candidateFont = candidateFont;
        this.commentFont = commentFont;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardFontConfig)) {
            return false;
        }
        KeyboardFontConfig other = (KeyboardFontConfig) obj;
        // Every field must match by String.equals; a null obj or another type is rejected first by
        // instanceof.
        if (!keyFont.equals(other.keyFont) || !keyLabelFont.equals(other.keyLabelFont) || !candidateFont.equals(other.candidateFont) || !commentFont.equals(other.commentFont)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds as ((k*31+l)*31+c)*31+m; with field hashes 1, 2, 3 and 4 this gives 31, 1023,
        // 31806 and then 31810.
        int result = keyFont.hashCode() * 31;
        result = (result + keyLabelFont.hashCode()) * 31;
        result = (result + candidateFont.hashCode()) * 31;
        return commentFont.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Fields appear in declaration order, e.g. "KeyboardFontConfig(keyFont=...,
        // keyLabelFont=..., ...)".
        StringBuilder sb = new StringBuilder();
        sb.append("KeyboardFontConfig(keyFont=");
        sb.append(keyFont);
        sb.append(", keyLabelFont=");
        sb.append(keyLabelFont);
        sb.append(", candidateFont=");
        sb.append(candidateFont);
        sb.append(", commentFont=");
        sb.append(commentFont);
        sb.append(")");
        return sb.toString();
    }
}
