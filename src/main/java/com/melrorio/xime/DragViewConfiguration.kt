package com.melrorio.xime

import androidx.compose.ui.platform.ViewConfiguration

/**
 * Every member except the timeout is forwarded to the wrapped configuration.
 */
class DragViewConfiguration(
    private val configuration: ViewConfiguration
) : ViewConfiguration by configuration {
    // Only the long-press timeout differs from the wrapped configuration
    override val longPressTimeoutMillis: Long
        get() = 300
}
