/*
 * Paints a layered surface effect behind a composable. The colours come from LocalMaterialPalette,
 * or from the theme's surface and primary when no palette is provided. The cyMaterial modifier
 * picks a set of optical coefficients by style ordinal and scales them by edge strength. It then
 * derives a shadow colour and an ink colour from whether the surface is dark or light. Inside
 * drawWithCache it builds the rounded path, gradients and facet once per size, then paints the
 * layers clipped to that path before drawing the content.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** 材质着色依据；null → 跟随 `ColorScheme`。 */
val LocalMaterialPalette = staticCompositionLocalOf<MaterialPalette?> { null }

/**
 * 按视觉风格给一个 composable 绘制"材质光学"。
 * 光学参数不随主题变，颜色跟随 [LocalMaterialPalette]。
 */
fun Modifier.cyMaterial(
    style: VisualStyle,
    edge: Int,              // 1..3, 边缘强度递增
    topRadius: Float,
    bottomRadius: Float,
): Modifier = composed {
    val cs = MaterialTheme.colorScheme
    val palette = LocalMaterialPalette.current ?: MaterialPalette(cs.surface, cs.primary)
    val baseTint = palette.accent
    // 底色深浅
    val dark = palette.surface.luminance() < 0.5f
    // Ordinals above 4 and edge values outside 1..3 throw during composition rather than falling
    // back to a default.
    val raw = when (style.ordinal) {
        0 -> SurfaceOptics(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        1 -> SurfaceOptics(0.11f, 0.025f, 0f, 0.1f, 0.36f, 0.02f, 0f, 0f, 0.07f)
        2 -> SurfaceOptics(0f, 0.05f, 0.2f, 0.38f, 0.2f, 0.1f, 0f, 0f, 0f)
        3 -> SurfaceOptics(0.025f, 0.02f, 0.03f, 0.15f, 0.07f, 0.12f, 0.1f, 0f, 0f)
        4 -> SurfaceOptics(0f, 0f, 0.08f, 0.85f, 0.025f, 0f, 0f, 0.12f, 0f)
        else -> throw NoWhenBranchMatchedException()
    }
    // Every coefficient except topReach is multiplied by this factor; for example, style 1 at edge
    // 3 gives tint 0.025 × 1.25 = 0.03125.
    val strength = when (edge) {
        1 -> 1f
        2 -> 1.15f
        3 -> 1.25f
        else -> throw NoWhenBranchMatchedException()
    }
    // NEON 仅在最强边缘 (edge 3) 时描边发光。
    // In constructor order: shade, tint, top, topReach, border, depth, facet, matte, glow.
    val optics = SurfaceOptics(
        raw.shade * strength, raw.tint * strength, raw.top * strength,
        raw.topReach,
        raw.border * strength, raw.depth * strength, raw.facet * strength,
        raw.matte * strength,
        if (style == VisualStyle.NEON && edge == 3) raw.glow * strength else 0f,
    )

    // Dark surfaces push the accent 75% toward black and light surfaces 30%, so the bottom shading
    // stays visible against either background.
    val shadowDark = lerp(baseTint, Color.Black, if (dark) 0.75f else 0.3f)
    // 描边墨色: 深底时用白色, 第二种风格始终保留强调色
    val ink = if (style.ordinal != 1 && dark) Color.White else baseTint

    // The draw lambda is rebuilt only when one of these keys changes; baseTint is not a key
    // because it is read from palette, which is one.
    val drawScope: CacheDrawScope.() -> DrawResult = remember(
        topRadius, bottomRadius, optics, dark, palette, shadowDark, ink, style,
    ) {
        {
            // Insetting by half a dp on every side matches half the width of the 1 dp border
            // stroke.
            val inset = 0.5f * density
            val rect = Rect(inset, inset, size.width - inset, size.height - inset)

            // 圆角半径由 dp 转为像素, 并限制在短边的一半以内
            val topClippedCornerRadius = (density * topRadius)
                .coerceIn(0f, size.minDimension / 2)
            // Dp values are converted to pixels and capped at half the shorter side; for example,
            // radius 12 at density 2 gives 24 px, which a 40×30 box caps to 15 px.
            val bottomClippedCornerRadius = (density * bottomRadius)
                .coerceIn(0f, size.minDimension / 2)


            val borderRadius = Path().apply {
                addRoundRect(
                    RoundRect(
                        rect = rect,
                        topLeft = CornerRadius(topClippedCornerRadius),
                        topRight = CornerRadius(topClippedCornerRadius),
                        bottomLeft = CornerRadius(bottomClippedCornerRadius),
                        bottomRight = CornerRadius(bottomClippedCornerRadius)
                    )
                )
            }

            // 顶部高光渐隐区 / 底缘暗角 / 右上角斜面
            val topReach = maxOf(size.height * optics.topReach, 1f)
            val topHighlight = Brush.verticalGradient(
                listOf(
                    (if (dark) Color.White else baseTint).copy(
                        alpha = optics.top * (if (dark) 1f else 0.55f)
                    ),
                    Color.Transparent
                ),
                startY = 0f, endY = topReach
            )
            // The gradient runs from 60% of the height to the bottom, and the matching drawRect
            // covers only that bottom 40%.
            val depthShade = Brush.verticalGradient(
                listOf(Color.Transparent, shadowDark.copy(alpha = optics.depth)),
                startY = size.height * 0.6f, endY = maxOf(size.height, 1f)
            )
            // Builds a triangle at the top-right corner; in a 200×100 box its points are (164,0),
            // (200,0) and (200,28).
            val facet = Path().apply {
                moveTo(size.width * 0.82f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width, size.height * 0.28f)
                close()
            }

            // With no start offset given, the gradient runs diagonally from the top-left corner to
            // the bottom-right corner.
            val streakBrush = Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = if (dark) 0.1f else 0.35f),
                    Color.Transparent,
                    baseTint.copy(alpha = 0.035f),
                    Color.White.copy(alpha = 0.06f)
                ),
                end = Offset(size.width, size.height)
            )
            val innerStrokeBrush = Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = if (dark) 0.42f else 0.85f),
                    ink.copy(alpha = 0.06f),
                    ink.copy(alpha = 0.18f),
                    Color.White.copy(alpha = 0.24f)
                ),
                end = Offset(size.width, size.height)
            )

            onDrawWithContent {
                // If the size is too small for the inset to leave a positive rect, every overlay
                // is skipped and only the content is drawn.
                if (rect.width > 0f && rect.height > 0f) {
                    // Clipping to the rounded path trims the rectangles and the facet to the
                    // rounded corners, and also cuts off the outer half of each stroke.
                    clipPath(borderRadius) {
                        // On light surfaces the shade, tint, matte and facet alphas are reduced by
                        // a multiplier; on dark surfaces they are used at full strength.
                        if (optics.shade > 0f)
                            drawPath(
                                borderRadius,
                                Color.Black.copy(alpha = optics.shade * (if (dark) 1f else 0.35f))
                            )
                        if (optics.tint > 0f)
                            drawPath(
                                borderRadius,
                                baseTint.copy(alpha = optics.tint * (if (dark) 1f else 0.7f))
                            )
                        if (optics.matte > 0f)
                            drawPath(
                                borderRadius,
                                (if (dark) Color.White else Color.Black)
                                    .copy(alpha = optics.matte * (if (dark) 1f else 0.35f))
                            )
                        if (optics.top > 0f)
                            drawRect(topHighlight, topLeft = Offset(0f, 0f), Size(size.width, topReach))
                        if (optics.depth > 0f)
                            drawRect(
                                depthShade, topLeft = Offset(0f, size.height * 0.6f),
                                Size(size.width, size.height * 0.4f)
                            )
                        if (optics.facet > 0f)
                            drawPath(facet, baseTint.copy(alpha = optics.facet * (if (dark) 1f else 0.7f)))
                        // glow is non-zero only for NEON at edge 3; because of the clip, only
                        // about the inner 1.5 dp of the 3 dp stroke shows.
                        if (optics.glow > 0f)
                            drawPath(
                                borderRadius, baseTint.copy(alpha = optics.glow),
                                style = Stroke(3f * density)
                            )
                        // GLASS ignores optics.border completely and always draws the diagonal
                        // streak fill plus a gradient inner stroke.
                        if (style == VisualStyle.GLASS) {
                            drawPath(borderRadius, brush = streakBrush)
                            drawPath(borderRadius, brush = innerStrokeBrush, style = Stroke(1f * density))
                        } else if (optics.border > 0f)
                            drawPath(
                                borderRadius, ink.copy(alpha = optics.border),
                                style = Stroke(1f * density)
                            )
                    }
                }

                // The content is drawn last, so every optical layer sits beneath it.
                drawContent()
            }

        }
    }
    // drawWithCache reruns the cache block when the size changes and reuses its paths and brushes
    // between redraws.
    drawWithCache(drawScope)
}
