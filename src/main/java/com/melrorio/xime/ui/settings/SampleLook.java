/*
 * Immutable bundle of the values used to draw a sample: a dark-mode flag, a background
 * configuration, and four long values named fallback, text, selectedText and accent.
 */
package com.melrorio.xime.ui.settings;

import com.melrorio.xime.settings.BackgroundConfig;

public final class SampleLook {
    public final boolean isDark;
    public final BackgroundConfig background;
    public final long fallback;
    public final long text;
    public final long selectedText;
    public final long accent;

    public SampleLook(boolean isDark, BackgroundConfig background, long fallback, long text, long selectedText, long accent) {
        this.isDark = isDark;
        this.background = background;
        this.fallback = fallback;
        this.text = text;
        this.selectedText = selectedText;
        this.accent = accent;
    }
}
