/*
 * A value holder for a split home row whose equality, hash and text come from its keys, mirror
 * index, gap and end inset.
 */
package com.melrorio.xime.ui.keyboard

class SplitHomeRow(
    val gap: Float,
    val endInset: Float,
    val mirrorIndex: Int,
    val keys: List<Any?>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplitHomeRow) return false
        if (keys != other.keys) return false
        if (mirrorIndex != other.mirrorIndex) return false
        // Using compareTo rather than == makes NaN equal to itself and tells 0.0 apart from -0.0,
        // which matches Float.hashCode, so equal rows also hash alike.
        if (gap.compareTo(other.gap) != 0) return false
        if (endInset.compareTo(other.endInset) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = keys.hashCode()
        result = 31 * result + mirrorIndex
        result = 31 * result + gap.hashCode()
        result = 31 * result + endInset.hashCode()
        return result
    }

    override fun toString(): String {
        return "SplitHomeRow(keys=$keys, mirrorIndex=$mirrorIndex, gap=$gap, endInset=$endInset)"
    }

}
