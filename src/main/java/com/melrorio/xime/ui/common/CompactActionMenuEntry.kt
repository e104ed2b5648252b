/*
 * Immutable value describing one compact menu action; the defaults leave it enabled, untinted and
 * untagged.
 */
package com.melrorio.xime.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CompactActionMenuEntry(
    val icon: ImageVector?,
    val label: String,
    val tint: Color? = null,
    val enabled: Boolean = true,
    val tag: String? = null,
    val onClick: () -> Unit,
)
