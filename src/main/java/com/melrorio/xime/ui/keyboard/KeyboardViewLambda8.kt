/*
 * Turns one MutableState into a single-argument callback whose behaviour depends on kind. Most
 * kinds cast the argument and store it in the state, or store a position or bounds taken from
 * LayoutCoordinates. Kinds 9 and 17 to 19 instead call a () -> Unit held in the state, kinds 21
 * and 25 pass a value to a held function, and kinds 2 and 22 fill in semantics. Kinds 5, 14, 15
 * and 20 return a value, and every other kind returns Unit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextLayoutResult
import com.melrorio.xime.ui.theme.ThemeImagePlacement
import kotlin.math.ceil
import kotlin.math.floor

class KeyboardViewLambda8(state: MutableState<*>, private val kind: Int) : (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  private val state = state as MutableState<Any?>

  @Suppress("UNCHECKED_CAST")
  override fun invoke(it: Any?): Any? {
    when (kind) {
      0 -> state.value = it as Float
      1 -> state.value = it as FloatingLockHoldPhase?
      2 -> {
        // The argument is not stored. The Boolean in state picks one of two fixed descriptions for
        // the receiver.
        val panelLabel = if (state.value as Boolean) "透明度调整" else "拖动边框调整大小，拖动内部移动悬浮键盘"
        (it as SemanticsPropertyReceiver).contentDescription = panelLabel
      }
      3 -> state.value = it as LayoutCoordinates?
      4 -> state.value = it as ResizeRect?
      5 -> return keyGlowDispose(state, 3)
      6 -> state.value = it as List<*>?
      7 -> state.value = it as Rect?
      8 -> state.value = (it as LayoutCoordinates).boundsInWindow(true)
      9 -> (state.value as () -> Unit).invoke()
      10 -> state.value = it as TextLayoutResult?
      11 -> state.value = it as Boolean
      12 -> {
        val coordinates = it as LayoutCoordinates
        state.value = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
      }
      13 -> state.value = (it as LayoutCoordinates).localToWindow(Offset.Zero)
      14, 15 -> {
        // The argument is an index into the List held in state, and the element there is returned
        // as a CharSequence. An index outside the list throws.
        return (state.value as List<*>)[it as Int] as CharSequence?
      }

      16 -> state.value = (it as LayoutCoordinates).localToRoot(Offset.Zero)
      17 -> (state.value as () -> Unit).invoke()
      18 -> (state.value as () -> Unit).invoke()
      19 -> (state.value as () -> Unit).invoke()
      20 -> return keyGlowDispose(state, 4)
      21 -> {
        // For window bounds with left 10.4 and right 20.2, the Android rect spans 10 to 21.
        val rect = (it as LayoutCoordinates).boundsInWindow(true)
        // Round outward so the Android rect covers the whole layout bounds.
        val androidRect = android.graphics.Rect(
            floor(rect.left).toInt(),
            floor(rect.top).toInt(),
            ceil(rect.right).toInt(),
            ceil(rect.bottom).toInt())
        (state.value as (android.graphics.Rect) -> Unit).invoke(androidRect)
      }

      22 -> {
        val receiver = it as SemanticsPropertyReceiver
        receiver.contentDescription = "删除"
        receiver.role = Role.Button
        // The click action is built from this same state with kind 12.
        receiver.onClick(
            action = KeyboardViewLambda7(state, 12))
      }

      23 -> state.value = it as Boolean
      24 -> {
        val key = it as String?
        val selected = state.value as Set<String?>
        // A new set is built each time. With {a} in state, key a gives an empty set and key b
        // gives {a, b}.
        state.value = if (selected.contains(key)) selected - key else selected + key
      }
      25 -> (state.value as (List<*>?) -> Unit).invoke(it as List<*>?)
      26 -> state.value = it as String?
      27 -> state.value = it as Boolean
      28 -> state.value = it as ThemeImagePlacement?
      else -> state.value = it as String?
    }
    return Unit
  }
}
