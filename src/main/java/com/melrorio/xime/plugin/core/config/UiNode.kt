package com.melrorio.xime.plugin.core.config

/**
 * Declarative UI node for plugin settings pages.
 *
 * A plugin describes its settings page as a list of [UiNode]s.
 */
data class UiNode(
    val type: UiNodeType,
    val key: String? = null,
    val label: String? = null,
    val value: String? = null,
    val defaultValue: String? = null,
    val options: List<String> = emptyList(),
    val placeholder: String? = null,
    val helpText: String? = null,
    val unit: String? = null,
    val style: String? = null,
    val section: String? = null,
    val required: Boolean = false,
) {
    /** Shown only when the SELECT field keyed by `first` has the value `second`. */
    var visibleWhen: Pair<String, String>? = null
        /**
         * Writable only inside this module.
         */
        internal set
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore this and visibleWhen.
     */
    var optionLabels: Map<String, String> = emptyMap()
        internal set
}
