package com.melrorio.xime.ui.keyboard;

import androidx.compose.material3.SnackbarHostKt$$ExternalSyntheticLambda0;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;

import com.melrorio.xime.ui.i18n.UiTranslations$cache$1;

/**
 * 候选词文字测宽器：按文字和样式缓存测得的宽度，避免重复测量。
 */
public final class CandidateTextWidths {
    public final UiTranslations$cache$1 widths;
    public final SnackbarHostKt$$ExternalSyntheticLambda0 intrinsicWidth;

    public CandidateTextWidths(SnackbarHostKt$$ExternalSyntheticLambda0 intrinsicWidth) {
        this.intrinsicWidth = intrinsicWidth;
        this.widths = new UiTranslations$cache$1(this);
    }

    /**
     * @param text  the text to measure
     * @param style the TextStyle it is measured with
     * @return the measured text width in pixels (rounded up)
     */
    public final int of(AnnotatedString text, TextStyle style) {
        CandidateTextWidths$Key key = new CandidateTextWidths$Key(text, style);
        UiTranslations$cache$1 cache = this.widths;
        // A missing entry is measured once and stored. Later calls with equal text and style
        // return the stored width.
        Object obj = cache.get(key);
        if (obj == null) {
            // The width is rounded up, so a measured 12.2 px is stored as 13 and a box of this
            // width is not narrower than the text.
            obj = Integer.valueOf((int) (float) Math.ceil(((Number) this.intrinsicWidth.invoke(text, style)).floatValue()));
            cache.put(key, obj);
        }
        return ((Number) obj).intValue();
    }
}
