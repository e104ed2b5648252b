package com.melrorio.xime.speech

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.json.JSONObject

/** 切句事件的附加字段：起点、时长（16 个采样为 1ms）与边界类型。 */
internal fun segmentEventFill(startMs: Long, samples: Int, boundary: SpeechBoundary): JSONObject.() -> Unit = {
    put("", startMs).put("duration_ms", samples / 16).put("boundary", boundary.name)
}

/** 以字号的 1.05 倍为基准纵向放置，再上移 offset。 */
internal fun placeScaledBaseline(placeable: Placeable, fontSize: TextUnit, offset: Int): Placeable.PlacementScope.() -> Unit = {
    placeable.placeRelative(0, (fontSize.toPx() * 1.05f).roundToInt() - offset)
}

/** 相对锚点左移 width（至少 -4），并下移 4dp。 */
internal fun popupOffset(density: Density, anchor: Offset, width: Int): Density.() -> IntOffset = {
    val x = (anchor.x - width).roundToInt().coerceAtLeast(-4)
    IntOffset(x, (with(density) { 4.dp.toPx() } + anchor.y).roundToInt())
}
