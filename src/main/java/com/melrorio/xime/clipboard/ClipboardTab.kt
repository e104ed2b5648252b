package com.melrorio.xime.clipboard

/** One pane-header tab: either a built-in category or a user group. */
sealed interface ClipboardTab {
    val key: String
    val label: String

    data class Category(val filter: ClipboardFilter) : ClipboardTab {
        override val key get() = filter.name
        override val label get() = filter.label
    }

    data class Group(val group: ClipboardGroup) : ClipboardTab {
        /**
         * Keyed by id with a group: prefix, so renaming a group leaves its key unchanged.
         */
        override val key get() = "group:${group.id}"
        override val label get() = group.name
    }
}
