/*
 * Provides two outline icons, each built once on first access through strokeIcon, which turns
 * PathBuilder commands into one unfilled black stroke on a 24-unit viewport.
 */
package com.melrorio.xime.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

// Narrow box outline for the half-width toggle.
val HalfWidthIcon: ImageVector by lazy {
    // Rectangle spanning x 9 to 15 and y 5 to 19, so it is 6 units wide and centred in the 24-unit
    // viewport.
    strokeIcon("HalfWidth") {
        moveTo(9f, 5f)
        lineTo(15f, 5f)
        lineTo(15f, 19f)
        lineTo(9f, 19f)
        close()
    }
}

// Wide box outline for the full-width toggle.
val FullWidthIcon: ImageVector by lazy {
    // Same height as the half-width box but 16 units wide (x 4 to 20), so width alone tells the
    // two apart.
    strokeIcon("FullWidth") {
        moveTo(4f, 5f)
        lineTo(20f, 5f)
        lineTo(20f, 19f)
        lineTo(4f, 19f)
        close()
    }
}

fun strokeIcon(name: String, build: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Fill is null, so only the outline draws, and round caps and joins soften its corners.
        addPath(
            pathData = PathBuilder().apply(build).nodes,
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }.build()
