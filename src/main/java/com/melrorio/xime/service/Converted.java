/*
 * Holds a text and an end offset into it, checked against the text only when variant is 1.
 */
package com.melrorio.xime.service;

public final class Converted {
    public final String text;
    public final int end;

    /** variant 为 1 时校验 end 落在 text 范围内。 */
    public Converted(String text, int end, int variant) {
        switch (variant) {
            case 1:
                this.text = text;
                this.end = end;
                // The range includes text.length(): for "abc", end 0 through 3 passes, while -1 or
                // 4 throws.
                if (end < 0 || end > text.length()) {
                    throw new IllegalArgumentException("invalid shiftLeft");
                }
                return;
            default:
                this.text = text;
                this.end = end;
                return;
        }
    }
}
