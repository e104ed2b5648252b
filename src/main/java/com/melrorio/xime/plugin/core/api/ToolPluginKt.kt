@file:JvmName("ToolPluginKt")

package com.melrorio.xime.plugin.core.api

/** Built-in host edit action id. */
const val TOOL_PANEL_EDIT_ACTION = "host:edit"

/** Built-in host settings action id. */
const val TOOL_PANEL_SETTINGS_ACTION = "host:settings"

/** Tool panel display mode for editing. */
const val TOOL_PANEL_EDITING_DISPLAY = "EDITING"
