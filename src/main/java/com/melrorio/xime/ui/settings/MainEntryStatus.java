/*
 * Immutable snapshot of the main entry's input-method state: whether the IME is enabled and
 * selected, whether a keyboard is connected, the theme name, and whether speech-to-text is on.
 * Equality, hashing and the string form cover all five fields.
 */
package com.melrorio.xime.ui.settings;

/** XIME 主入口的输入法状态。 */
public final class MainEntryStatus {
    public final boolean imeEnabled;
    public final boolean imeSelected;
    public final boolean keyboardConnected;
    public final String themeName;
    public final boolean sttEnabled;

    /**
     * Takes themeName first, unlike the field order; the booleans follow as enabled, selected,
     * keyboard connected, then speech-to-text.
     */
    public MainEntryStatus(String themeName, boolean imeEnabled, boolean imeSelected, boolean keyboardConnected,
            boolean sttEnabled) {
        this.imeEnabled = imeEnabled;
        this.imeSelected = imeSelected;
        this.keyboardConnected = keyboardConnected;
        this.themeName = themeName;
        this.sttEnabled = sttEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MainEntryStatus)) {
            return false;
        }
        MainEntryStatus status = (MainEntryStatus) obj;
        // themeName is dereferenced, so equals throws NullPointerException when this instance's
        // theme name is null.
        return imeEnabled == status.imeEnabled && imeSelected == status.imeSelected
                && keyboardConnected == status.keyboardConnected && themeName.equals(status.themeName)
                && sttEnabled == status.sttEnabled;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in declaration order; using the same five fields as
        // equals keeps equal statuses hashing alike.
        int result = Boolean.hashCode(imeEnabled);
        result = result * 31 + Boolean.hashCode(imeSelected);
        result = result * 31 + Boolean.hashCode(keyboardConnected);
        result = result * 31 + themeName.hashCode();
        return result * 31 + Boolean.hashCode(sttEnabled);
    }

    @Override
    public final String toString() {
        return "MainEntryStatus(imeEnabled=" + imeEnabled + ", imeSelected=" + imeSelected
                + ", keyboardConnected=" + keyboardConnected + ", themeName=" + themeName
                + ", sttEnabled=" + sttEnabled + ")";
    }
}
