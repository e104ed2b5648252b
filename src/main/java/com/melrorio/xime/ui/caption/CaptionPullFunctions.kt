/*
 * Draws the floating card shown while the user pulls to start a new caption segment. The pull
 * progress arrives as a Float, where 1 marks the threshold. That one value decides the prompt
 * text, its colour and weight, and the fill of the progress bar. The card holds no state of its
 * own, so the caller recomposes it with a new value as the pull changes.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * 拉动提示浮层：显示拉动进度，进度达到 1 时提示松手开始新的一段。
 */
@Composable
fun FloatPullContent(pulled: Float) {
    // The card has a rounded 20dp outline and a 6dp shadow, with no tonal tint. Its background
    // comes from captionDialogColor.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = captionDialogColor(),
        contentColor = MaterialTheme.colorScheme.onSurface,
        tonalElevation = 0.dp, shadowElevation = 6.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Ready flips at exactly 1. For example, 0.99 still says keep pulling, while 1.0 and
            // anything above it say release. The same flag switches the colour to primary and the
            // weight to bold.
            val ready = pulled >= 1f
            Text(
                text = if (ready) "松手，开始新的一段" else "继续拉，开始新的一段",
                color = if (ready) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = if (ready) FontWeight.Bold else FontWeight.Medium,
            )
            // The bar is given a lambda that returns the current value. It spans 70% of the card's
            // width and is 8dp tall.
            LinearProgressIndicator(progress = { pulled }, modifier = Modifier.fillMaxWidth(0.7f).height(8.dp))
            // This secondary line stays the same whatever the progress, and uses the smaller,
            // muted style.
            Text("现在的字幕会存好，屏幕清空后接着听", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp)
        }
    }
}
