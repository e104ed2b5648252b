/*
 * Builds three 24 by 24 vector icons for the Shift key states. Each is made by icon around a
 * drawing block, and each block traces the same arrow outline through arrow. The off state is
 * stroked only. The single state is filled and stroked. The locked state has a shorter shaft and
 * adds a filled bar beneath it.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

/**
 * 三态 Shift 键图标（关闭 / 单发大写 / 锁定）。描边粗细 1.8。
 */
object ShiftKeyIcons {

    /** 关闭 Shift：箭头仅描边。 */
    val Off: ImageVector = icon("ShiftOff") {
        val stroke = SolidColor(Color.Black)
        addPath(
            pathData = PathBuilder().apply { arrow(this, 19.5f) }.nodes,
            stroke = stroke, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
    }

    /** 单发大写：箭头实心填充 + 描边。 */
    val Single: ImageVector = icon("ShiftSingle") {
        val fill = SolidColor(Color.Black)
        addPath(
            pathData = PathBuilder().apply { arrow(this, 19.5f) }.nodes,
            fill = fill, stroke = fill, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
    }

    /** 锁定大写（capslock）：短箭头实心填充 + 描边 + 下方横条。 */
    val Locked: ImageVector = icon("ShiftLocked") {
        val fill = SolidColor(Color.Black)
        addPath(
            pathData = PathBuilder().apply { arrow(this, 16f) }.nodes,
            fill = fill, stroke = fill, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
        // The bar spans x 7.6 to 16.4. That is the shaft edges at 8.5 and 15.5, each widened by
        // half of the 1.8 stroke, so the bar lines up with the stroked shaft. The bar itself has
        // no stroke.
        addPath(
            pathData = listOf(
                PathNode.MoveTo(7.6f, 18.4f),
                PathNode.LineTo(16.4f, 18.4f),
                PathNode.LineTo(16.4f, 21f),
                PathNode.LineTo(7.6f, 21f),
                PathNode.Close,
            ),
            fill = fill,
        )
    }

    /** 箭头轮廓：x 居中 12，左右腿到 y=12.5；shaftBottom 为箭杆下端。 */
    fun arrow(builder: PathBuilder, shaftBottom: Float) {
        // The tip is at (12, 3.5). The base of the head runs from x 3.5 to 20.5 at y 12.5, and the
        // shaft is 7 units wide, from x 8.5 to 15.5.
        builder.moveTo(12f, 3.5f)
        builder.lineTo(20.5f, 12.5f)
        builder.lineTo(15.5f, 12.5f)
        builder.lineTo(15.5f, shaftBottom)
        builder.lineTo(8.5f, shaftBottom)
        builder.lineTo(8.5f, 12.5f)
        builder.lineTo(3.5f, 12.5f)
        builder.close()
    }

    fun icon(name: String, content: ImageVector.Builder.() -> Unit): ImageVector {
        val builder = ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        )
        // The drawing block has to run before build, or its paths would not be in the returned
        // vector.
        builder.content()
        return builder.build()
    }
}
