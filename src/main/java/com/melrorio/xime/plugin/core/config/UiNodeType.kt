/*
 * The twelve kinds a UiNode can take in a settings schema.
 */
package com.melrorio.xime.plugin.core.config

enum class UiNodeType {
    TEXT, TEXTAREA, SECRET, SELECT, MULTI_SELECT,
    SWITCH, NUMBER,
    ENTRIES,
    BUTTON,
    SECTION, METRIC, DIVIDER
}
