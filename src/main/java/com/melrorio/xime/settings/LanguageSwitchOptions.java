/*
 * Immutable triple of a switch mode, a primary language and a partner language. The second
 * constructor can drop the primary language based on a defaults mask and never sets a partner.
 * equals compares all three fields with ==, and hashCode treats a null language or partner as 0.
 */
package com.melrorio.xime.settings;

/**
 * 语言切换：模式 + 首选语言 + 搭配语言。
 */
public final class LanguageSwitchOptions {

    public final LanguageSwitchMode mode;
    public final InputLanguage language;
    public final InputLanguage partner;

    /**
     * mode must be non-null because hashCode calls mode.hashCode(); language and partner may be
     * null.
     */
    public LanguageSwitchOptions(LanguageSwitchMode mode, InputLanguage language, InputLanguage partner) {
        this.mode = mode;
        this.language = language;
        this.partner = partner;
    }

    /** 掩码第 2 位置位时不取 language；partner 始终为空。 */
    public LanguageSwitchOptions(LanguageSwitchMode mode, InputLanguage language, int defaultsMask) {
        // Only bit value 2 is tested: a mask of 2 or 3 yields a null language, while 0 or 1 keeps
        // it.
        this(mode, (defaultsMask & 2) != 0 ? null : language, null);
    }

    public final LanguageSwitchMode getMode() {
        return mode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LanguageSwitchOptions)) return false;
        LanguageSwitchOptions that = (LanguageSwitchOptions) other;
        if (this.mode != that.mode) return false;
        // Reference comparison, so two null languages match but a null never matches a non-null
        // value.
        if (this.language != that.language) return false;
        return this.partner == that.partner;
    }

    @Override
    public final int hashCode() {
        int result = this.mode.hashCode();
        // A null language or partner contributes 0 to the hash, matching equals, which treats two
        // nulls as equal.
        result = 31 * result + (this.language == null ? 0 : this.language.hashCode());
        result = 31 * result + (this.partner != null ? this.partner.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LanguageSwitchOptions(mode=");
        sb.append(this.mode);
        sb.append(", language=");
        sb.append(this.language);
        sb.append(", partner=");
        sb.append(this.partner);
        sb.append(")");
        return sb.toString();
    }
}
