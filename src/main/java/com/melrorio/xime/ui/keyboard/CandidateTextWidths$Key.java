/*
 * Two keys are equal only when both text and style are equal, so the same text in another style
 * gets its own cached width.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;

/**
 * Cache key for [of]: the text together with the style it is measured with.
 */
public final class CandidateTextWidths$Key {
    public final AnnotatedString text;
    public final TextStyle style;

    public CandidateTextWidths$Key(AnnotatedString annotatedString, TextStyle textStyle) {
        this.text = annotatedString;
        this.style = textStyle;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CandidateTextWidths$Key) {
                CandidateTextWidths$Key key = (CandidateTextWidths$Key) obj;
                if (this.text.equals(key.text) && this.style.equals(key.style)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash is text hash times 31 plus style hash, built from the two fields equals checks, so
        // equal keys hash alike.
        return this.style.hashCode() + (this.text.hashCode() * 31);
    }

    public final String toString() {
        return "Key(text=" + this.text + ", style=" + this.style + ")";
    }
}
