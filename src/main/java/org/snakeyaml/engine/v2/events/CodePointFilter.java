/*
 * Tests int code points against one of several fixed rules chosen by variant. ScalarEvent uses
 * variant 0 to drop code points of 65535 and above before turning each remaining one into a char.
 */
package org.snakeyaml.engine.v2.events;

import java.util.function.IntPredicate;

public final class CodePointFilter implements IntPredicate {
    public final int variant;

    public CodePointFilter(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean test(int i) {
        // Variants 2, 5 and any value not listed all accept only code points of the Han script.
        switch (this.variant) {
            case 0:
                return i < 65535;
            case 1:
                // Variant 1 accepts any whitespace code point; otherwise it accepts only code
                // points whose Character.getType category is one of the seven codes listed, and
                // returns false for all others.
                if (!Character.isWhitespace(i)) {
                    int type = Character.getType(i);
                    if (!(type == 23 || type == 20 || type == 21 || type == 22 || type == 29 || type == 30 || type == 24)) {
                        return false;
                    }
                }
                return true;
            case 2:
                return Character.UnicodeScript.of(i) == Character.UnicodeScript.HAN;
            case 3:
                return !Character.isLetterOrDigit(i) && !Character.isWhitespace(i);
            case 4:
                return Character.isLetterOrDigit(i);
            case 5:
                return Character.UnicodeScript.of(i) == Character.UnicodeScript.HAN;
            case 6:
                // Both ranges are half-open, so 40960 and 262144 themselves are rejected.
                return (13312 <= i && i < 40960) || (131072 <= i && i < 262144);
            default:
                return Character.UnicodeScript.of(i) == Character.UnicodeScript.HAN;
        }
    }
}
