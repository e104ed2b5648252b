/*
 * Holds a symbol grid's column count and its row height in dp as one comparable value.
 */
package com.melrorio.xime.ui.keyboard;

public final class SymbolGridGeometry {
    public final int columns;
    public final float rowHeightDp;

    public SymbolGridGeometry(int columns, float rowHeightDp) {
        this.columns = columns;
        this.rowHeightDp = rowHeightDp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SymbolGridGeometry)) {
            return false;
        }
        SymbolGridGeometry symbolGridGeometry = (SymbolGridGeometry) obj;
        // columns is compared with ==, and the row height with Float.compare, so NaN heights equal
        // each other and 0.0f differs from -0.0f.
        return this.columns == symbolGridGeometry.columns && Float.compare(this.rowHeightDp, symbolGridGeometry.rowHeightDp) == 0;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode(columns) is columns itself, so 4 columns contribute 124 before the
        // float hash of rowHeightDp is added.
        return Float.hashCode(this.rowHeightDp) + (Integer.hashCode(this.columns) * 31);
    }

    @Override
    public final String toString() {
        return "SymbolGridGeometry(columns=" + this.columns + ", rowHeightDp=" + this.rowHeightDp + ")";
    }
}
