/*
 * Holds one searchable settings item, with value-based equality, hashing and text form over all
 * six fields. anchor defaults to title and section defaults to null; SettingsSearchFocus.open uses
 * these two fields as its focus keys and drops any that are null.
 */
package com.melrorio.xime.ui.settings

class SettingsSearchEntry(
    val title: String,
    val path: String,
    val target: String,
    val keywords: String = "",
    val anchor: String? = title,
    val section: String? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SettingsSearchEntry) {
            return false
        }
        return title == other.title && path == other.path && target == other.target &&
            keywords == other.keywords && anchor == other.anchor && section == other.section
    }

    /**
     * Combines the fields with the multiply-by-31 scheme, in the same order as equals, so equal
     * entries hash equally. A null anchor or section contributes 0, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = result * 31 + path.hashCode()
        result = result * 31 + target.hashCode()
        result = result * 31 + keywords.hashCode()
        result = result * 31 + (anchor?.hashCode() ?: 0)
        return result * 31 + (section?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "SettingsSearchEntry(title=" + title + ", path=" + path + ", target=" + target +
            ", keywords=" + keywords + ", anchor=" + anchor + ", section=" + section + ")"
    }
}
