/*
 * Replaces stroke characters in Compose text with glyphs drawn on a Canvas instead of font glyphs.
 * Candidate text passes through withDrawnStrokes, which swaps each mapped character for an
 * inline-content placeholder keyed "cyime-stroke-<id>". strokeInlineContent builds a map with
 * those same keys whose children call drawStroke, so both results must go to the same Text for the
 * shapes to show. keycapStrokeLabel marks single-character keycap labels under one separate key,
 * "cyime-keycap-stroke". All shapes are placed as fractions of the canvas size.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.em

/**
 * 候选文本中以自绘图形替换的笔划字符与 strokeId 的对应表。
 *
 * `*` 对应 w；文本中只有 `*` 时不做替换。
 */
val DRAWN_STROKES: Map<Char, String> = mapOf(
    '\u2F00' to "h",
    '\u2F01' to "s",
    '\u2F03' to "p",
    '\u2F02' to "n",
    '\u4E5B' to "z",
    '*' to "w",
)

/**
 * 笔划输入模式按键上以自绘图形替换的笔画字符。
 */
private val KEYCAP_STROKES: Map<Char, String> = mapOf(
    '一' to "h",
    '丨' to "s",
    '丿' to "p",
    '丶' to "n",
    '乛' to "z",
)

/**
 * 向下层提供笔画图形绘制逻辑的 CompositionLocal。
 */
val LocalStrokeGlyphDrawing = compositionLocalOf<(DrawScope.() -> Unit)?> { null }

/**
 * 根据 strokeId 在 [DrawScope] 上绘制笔画线条。
 *
 * 使用 Canvas 绘制各笔画方向，而非渲染字体字符。
 * 每个笔画有独立的形状：
 * - 一 (h): 水平线
 * - 丨 (s): 垂直线
 * - 丿 (p): 从右上到左下的弧线
 * - 丶 (n): 从左上到右下的斜线
 * - 乛 (z): 横线接弧线
 * - * (w): 三条交叉线（6 方向）
 *
 * 所有坐标基于 Canvas 实际尺寸计算。
 *
 * @param scope 绘制所用的 DrawScope
 * @param strokeName strokeId（h/s/p/n/z/w）
 * @param color 绘制颜色
 * @param widthFactor 线条宽度系数（相对于内容高度）
 */
fun drawStroke(scope: DrawScope, strokeName: String, color: Color, widthFactor: Float) {
    val w = scope.size.width
    val h = scope.size.height
    // Line thickness scales with canvas height only, e.g. a 40px-high canvas with factor 0.105
    // gives 4.2px.
    val strokeWidth = h * widthFactor
    // Only the path shapes p and z draw with this style; the line shapes pass width and a round
    // cap directly.
    val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // There is no else branch, so any unrecognised strokeName draws nothing.
    when (strokeName) {
        "h" -> {
            scope.drawLine(
                color = color,
                start = w.strokePoint(h, 0.12f, 0.5f),
                end = w.strokePoint(h, 0.88f, 0.5f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        }
        "s" -> {
            scope.drawLine(
                color = color,
                start = w.strokePoint(h, 0.5f, 0.06f),
                end = w.strokePoint(h, 0.5f, 0.94f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        }
        "p" -> {
            // Quadratic curve from the top right (72%, 6%), pulled through the control point (66%,
            // 66%), ending at the lower left (18%, 94%).
            val path = Path().apply {
                moveTo(w * 0.72f, h * 0.06f)
                quadraticTo(w * 0.66f, h * 0.66f, w * 0.18f, h * 0.94f)
            }
            scope.drawPath(path, color, style = stroke)
        }
        "n" -> {
            scope.drawLine(
                color = color,
                start = w.strokePoint(h, 0.38f, 0.26f),
                end = w.strokePoint(h, 0.64f, 0.70f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        }
        "z" -> {
            // Horizontal bar at 18% of the height, then from its right end a curve down to the
            // lower left.
            val path = Path().apply {
                moveTo(w * 0.12f, h * 0.18f)
                lineTo(w * 0.80f, h * 0.18f)
                quadraticTo(w * 0.70f, h * 0.66f, w * 0.36f, h * 0.94f)
            }
            scope.drawPath(path, color, style = stroke)
        }
        "w" -> {
            val c = w.strokePoint(h, 0.5f, 0.5f)
            // r is 30% of the shorter side, so each line spans 60% of it through the centre; on a
            // 40×40 canvas the 90° line runs vertically from y=8 to y=32.
            val r = Math.min(w, h) * 0.30f
            listOf(90.0, 30.0, -30.0).forEach { angleDeg ->
                val angle = Math.toRadians(angleDeg)
                val dx = (r * Math.cos(angle)).toFloat()
                val dy = (r * Math.sin(angle)).toFloat()
                scope.drawLine(
                    color = color,
                    start = Offset(c.x - dx, c.y - dy),
                    end = Offset(c.x + dx, c.y + dy),
                    strokeWidth = stroke.width,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

/** 坐标转换辅助：将归一化坐标转为 Canvas 像素坐标。 */
private fun Float.strokePoint(h: Float, x: Float, y: Float): Offset = Offset(x * this, y * h)

/**
 * 笔画输入模式下的键帽笔画替换。
 *
 * 单个笔画字符的键帽标签改为 inline-content 占位；
 * 其余标签（多字符、数字、符号等）返回 null，沿用字体字符显示。
 */
internal fun keycapStrokeLabel(label: AnnotatedString): AnnotatedString? {
    val t = label.text
    // Empty and multi-character labels keep their font rendering.
    if (t.length != 1) return null
    val ch = t[0]
    if (ch !in KEYCAP_STROKES) return null
    return buildAnnotatedString {
        // The original character is passed as the alternate text, so it remains in the string's
        // plain text.
        appendInlineContent("cyime-keycap-stroke", t)
    }
}

/** 为每个 strokeId 生成以 Canvas 绘制笔画的 inline content，按颜色缓存。 */
@Composable
internal fun strokeInlineContent(color: Color): Map<String, InlineTextContent> = remember(color) {
    // Keys come from the DRAWN_STROKES values, giving one entry per strokeId; remember(color)
    // rebuilds the map only when the colour changes.
    buildMap {
        for ((_, sid) in DRAWN_STROKES) {
            // The Canvas fills the 0.74em × 0.7em placeholder, so drawStroke takes its size, and
            // therefore the line width, from this box.
            put(
                "cyime-stroke-$sid",
                InlineTextContent(
                    placeholder = Placeholder(
                        width = 0.74.em,
                        height = 0.7.em,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.AboveBaseline,
                    ),
                    children = {
                        val drawStroke: DrawScope.() -> Unit = remember(sid, color) {
                            { drawStroke(this, sid, color, 0.105f) }
                        }
                        Canvas(
                            modifier = Modifier.fillMaxSize(),
                            onDraw = drawStroke,
                        )
                    },
                ),
            )
        }
    }
}

/**
 * 把候选词文本里的笔划字符替换为自绘笔画图形（inline content）。
 *
 * 仅当 [active] 为 true 且文本含 `*` 以外的笔划字符时替换，否则原样返回。
 */
internal fun AnnotatedString.withDrawnStrokes(active: Boolean): AnnotatedString {
    if (!active) return this
    val text = this.text
    // If '*' is the only mapped character, the text is returned unchanged. Once any other stroke
    // character is present, '*' is replaced too: "a*" stays as is, while "一*" becomes two
    // placeholders.
    if (text.none { it in DRAWN_STROKES && it != '*' }) return this
    val builder = AnnotatedString.Builder()
    // copiedFrom marks the start of the pending run of unmapped text, and cursor scans ahead of
    // it.
    var copiedFrom = 0
    var cursor = 0
    while (cursor < text.length) {
        val ch = text[cursor]
        val stroke = DRAWN_STROKES[ch]
        if (stroke != null) {
            // 仅以 Canvas 形状替换，不加额外文本
            if (copiedFrom < cursor) {
                // Appending a subSequence of the receiver keeps the span styles of the copied run.
                builder.append(subSequence(copiedFrom, cursor))
            }
            builder.appendInlineContent("cyime-stroke-$stroke", ch.toString())
            // The replaced character itself is skipped, so none of its styling carries over.
            copiedFrom = cursor + 1
        }
        cursor++
    }
    // Flushes the trailing run: for "a一b", "a" is appended at cursor 1, then the placeholder, then
    // "b" here.
    if (copiedFrom < text.length) {
        builder.append(subSequence(copiedFrom, text.length))
    }
    return builder.toAnnotatedString()
}
