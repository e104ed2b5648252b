/*
 * Lists the three result kinds a tool may report.
 */
package com.melrorio.xime.plugin.core.api

enum class ToolResult {
    DIRECT,
    PASSIVE,
    LIVE
}
