/*
 * Applies one State to whatever receiver its classId expects: rounded offsets, a background fill,
 * layer alpha, scale or rotation, a content draw that closes a latency trace, or, for any other
 * id, a summary of measured typo rates for a nine-key digit. Each branch casts receiver and
 * state.value to its own types, so a mismatched id fails at the cast.
 */
package com.melrorio.xime

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.settings.TypoEffects
import com.melrorio.xime.settings.TypoStrength
import com.melrorio.xime.util.InputLatencyTrace
import kotlin.math.roundToInt

private class CustomLayoutStateLambda(
    private val state: State<Any?>,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        return when (classId) {
    // Rounds to whole pixels: (12.6, -3.4) becomes (13, -3).
    0 -> with(receiver as Density) {
        IntOffset(
            x = (state.value as Offset).x.roundToInt(),
            y = (state.value as Offset).y.roundToInt(),
        )
    }
    1 -> with(receiver as DrawScope) {
    val value = state.value as Color
    // Color.Unspecified means no fill is drawn.
    if (value != Color.Unspecified) drawRect(value)
    Unit
}
    // Number lets any numeric state drive the layer; ids 2, 5 and 6 all set alpha the same way.
    2 -> with(receiver as GraphicsLayerScope) { alpha = (state.value as Number).toFloat() }
    3 -> with(receiver as GraphicsLayerScope) {
            scaleX = (state.value as Number).toFloat()
            scaleY = (state.value as Number).toFloat()
        }
    4 -> with(receiver as GraphicsLayerScope) { rotationZ = (state.value as Number).toFloat() }
    5 -> with(receiver as GraphicsLayerScope) { alpha = (state.value as Number).toFloat() }
    6 -> with(receiver as GraphicsLayerScope) { alpha = (state.value as Number).toFloat() }
    7 -> with(receiver as ContentDrawScope) {
        drawContent()
        // The trace is closed only after the content draw has been issued.
        InputLatencyTrace.finish((state.value as CandidateState).traceEventId, "draw-submitted")
        Unit
    }
    else -> run<String?> {
                val digit = receiver as TypoStrength.Digit
                val table = state.value as TypoEffects.Table?
                if (table == null) return@run null
                    // Returns null when there is no table or no entry under "digit:" plus the
                    // digit's id.
                    val trial = table.nineKey.states["digit:${digit.id}"] ?: return@run null
                    val nears = buildList {
                        // Kinds are checked in this fixed order, and a kind with no rate is left
                        // out.
                        listOf(
                            TypoEffects.Kind.NEIGHBOR to "按到上下左右的键",
                            TypoEffects.Kind.OMISSION to "少按一个",
                            TypoEffects.Kind.SWAP to "两个按反",
                        ).forEach { (kind, label) ->
                                trial.kinds[kind.id]?.let { rate -> add("$label ${TypoEffects.rateText(rate, false)}") }
                        }
                    }
                    if (nears.isEmpty()) return@run null
                        // Zero cleanBroken selects the unchanged sentence; otherwise, with
                        // cleanCases 40 and cleanBroken 3, the tail reports that 3 of 40 clean
                        // cases had their top three candidates changed.
                        val stable = trial.cleanBroken == 0
                    val tail = if (stable) {
                            "没打错的 ${table.nineKey.cleanCases} 条，前三个候选都没变。"
                    } else {
                            "没打错的 ${table.nineKey.cleanCases} 条里，${trial.cleanBroken} 条的前三个候选变了。"
                    }
                    "实测(停一下以后)：${nears.joinToString("；")}。$tail"
    }
        }
    }
}
