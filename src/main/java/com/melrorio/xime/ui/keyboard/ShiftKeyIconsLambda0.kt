/*
 * A single-argument function object whose behavior is chosen by classId. Its cases cover Shift
 * icon drawing blocks, accessibility labels, candidate field access and small character tests.
 * invoke casts p1 to the type its case expects, so each classId must get a matching argument, or
 * the cast throws ClassCastException. Cases that set a semantics description, and cases that only
 * cast, return Unit. The other cases return the value they compute.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.CandidateState

/**
 * 按 classId 分派的单参数函数：Shift 图标绘制、无障碍描述、候选字段取值等。
 */
class ShiftKeyIconsLambda0(@JvmField val classId: Int) : (Any?) -> Any? {
  override operator fun invoke(p1: Any?): Any? {
    return when (this.classId) {
      // This is the same stroke-only arrow as ShiftKeyIcons.Off, drawn into the builder it is
      // given.
      0 -> {
        val builder = p1 as ImageVector.Builder
        val stroke = SolidColor(Color.Black)
        builder.addPath(
            pathData = PathBuilder().apply { ShiftKeyIcons.arrow(this, 19.5f) }.nodes,
            stroke = stroke, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
        Unit
      }
      // The cast only checks the argument type. Any candidate state gives true.
      1 -> {
        p1 as CandidateState
        true
      }
      2 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "删除"
        Unit
      }
      // This is an identity comparison, so only the InheritedKeyboardBackground object itself
      // gives true.
      3 -> {
        p1 === InheritedKeyboardBackground
      }
      4 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "上下拖动调节底部留白"
        Unit
      }
      5 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "拖动移动键盘，不改变尺寸"
        Unit
      }
      6 -> {
        p1 as SemanticsPropertyReceiver
        Unit
      }
      7 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "键盘透明度"
        Unit
      }
      // Cases 8 to 11 only check the argument type and return Unit.
      8 -> {
        p1 as ResizeRect
        Unit
      }
      9 -> {
        p1 as Int
        Unit
      }
      10 -> {
        p1 as Int
        Unit
      }
      11 -> {
        p1 as Long
        Unit
      }
      // Cases 12 and 17 return the candidate's text. Cases 13, 15, 16 and 18 return its code.
      12 -> {
        (p1 as RimeEngine.SentenceEditCandidate).text
      }
      13 -> {
        (p1 as RimeEngine.SentenceEditCandidate).code
      }
      14 -> {
        p1 as SemanticsPropertyReceiver
        Unit
      }
      15 -> {
        (p1 as RimeEngine.SentenceEditCandidate).code
      }
      16 -> {
        (p1 as RimeEngine.SentenceEditCandidate).code
      }
      17 -> {
        (p1 as RimeEngine.SentenceEditCandidate).text
      }
      18 -> {
        (p1 as RimeEngine.SentenceEditCandidate).code
      }
      19 -> {
        p1 as SemanticsPropertyReceiver
        Unit
      }
      // True only for an apostrophe.
      20 -> {
        (p1 as Char) == '\''
      }
      // This case draws the filled arrow used by ShiftKeyIcons.Single. Case 22 draws the Locked
      // form, with the short shaft and the bar.
      21 -> {
        val builder = p1 as ImageVector.Builder
        val fill = SolidColor(Color.Black)
        builder.addPath(
            pathData = PathBuilder().apply { ShiftKeyIcons.arrow(this, 19.5f) }.nodes,
            fill = fill, stroke = fill, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
        Unit
      }
      22 -> {
        val builder = p1 as ImageVector.Builder
        val fill = SolidColor(Color.Black)
        builder.addPath(
            pathData = PathBuilder().apply { ShiftKeyIcons.arrow(this, 16f) }.nodes,
            fill = fill, stroke = fill, strokeLineWidth = 1.8f, strokeLineJoin = StrokeJoin.Round,
        )
        builder.addPath(
            pathData = listOf(
                PathNode.MoveTo(7.6f, 18.4f),
                PathNode.LineTo(16.4f, 18.4f),
                PathNode.LineTo(16.4f, 21f),
                PathNode.LineTo(7.6f, 21f),
                PathNode.Close,
            ),
            fill = fill,
        )
        Unit
      }
      23 -> {
        // 转小写后仅保留 a..z，其余返回 null
        val c = (p1 as Char).lowercaseChar()
        // Example: 'Q' becomes 'q' and is kept. A digit such as '5', or a non-ASCII letter such as
        // 'É' lowered to 'é', yields null.
        if (c in 'a'..'z') c else null
      }
      24 -> {
        // The entry's value must be a List, or the cast throws. The returned sequence reads that
        // list lazily.
        val value = (p1 as Map.Entry<*, *>).value as List<*>
        value.asSequence()
      }
      // Cases 25 and 26 both give the key the label "space". Case 27 adds that voice input is in
      // progress.
      25 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "空格"
        Unit
      }
      26 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "空格"
        Unit
      }
      27 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "空格，正在语音输入"
        Unit
      }
      // Case 28 sets the same "delete" label as case 2. So does the fallback for any classId not
      // listed, including negative ones.
      28 -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "删除"
        Unit
      }
      else -> {
        (p1 as SemanticsPropertyReceiver).contentDescription = "删除"
        Unit
      }
    }
  }
}
