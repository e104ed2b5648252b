/*
 * Implements a no-argument callback that updates a pair of MutableState holders in one of many
 * ways chosen by classId. Most branches reset flags, clear selections or set prompt text. Others
 * read a callback stored in first and invoke it with a value derived from second, or run stored
 * actions. invoke returns true for branches 4 to 6 and Unit for all others. Each branch casts the
 * state values to the type it expects, so a holder of another type makes it throw.
 */
package com.melrorio.xime.ocr

import android.widget.EditText
import androidx.compose.runtime.MutableState
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import com.melrorio.xime.ui.keyboard.LocalKeyVisualPadding
import com.melrorio.xime.ui.settings.StylePreviewEditor
import io.github.rosemoe.sora.widget.CodeEditor

public final class OcrCameraPanelLambda23(
    val first: MutableState<Any?>,
    val second: MutableState<Any?>,
    val classId: Int,
) : Function0<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                // Clears the shared gallery selection, then empties the text and restores the
                // fixed prompt string.
                OcrGallerySelection.uri.value = null
                first.value = ""
                second.value = "将文字对准中间框"
            }
            1 -> {
                first.value = false
                second.value = null
            }
            2 -> {
                first.value = null
                second.value = null
            }
            3 -> {
                first.value = false
                second.value = true
            }
            4 -> {
                // Cases 4 and 6 send a fixed position, built from 0f or 1f together with 0.5f,
                // whatever the current position is.
                val onChange = first.value as (HardwareToolbarPosition) -> Unit
                // the current position must be set
                second.value as HardwareToolbarPosition
                onChange(HardwareToolbarPosition(0f, 0.5f))
                return true
            }
            // Keeps the current position but sets its xFraction to 0.5.
            5 -> {
                (first.value as (HardwareToolbarPosition) -> Unit)
                    .invoke((second.value as HardwareToolbarPosition).copy(xFraction = 0.5f))
                return true
            }
            6 -> {
                val onChange = first.value as (HardwareToolbarPosition) -> Unit
                // the current position must be set
                second.value as HardwareToolbarPosition
                onChange(HardwareToolbarPosition(1f, 0.5f))
                return true
            }
            7 -> {
                // static read kept from the original
                LocalKeyVisualPadding
                // The first action is preferred and second is the fallback; nothing runs if both
                // are null.
                var action = first.value as (() -> Unit)?
                if (action == null) {
                    action = second.value as (() -> Unit)?
                }
                action?.invoke()
            }
            8 -> {
                // static read kept from the original
                LocalKeyVisualPadding
                // The flag is set before the optional action runs, so the action observes the new
                // value.
                first.value = true
                (second.value as (() -> Unit)?)?.invoke()
            }
            9 -> {
                // static read kept from the original
                LocalKeyVisualPadding
                first.value = false
                (second.value as (() -> Unit)?)?.invoke()
            }
            10 -> {
                first.value = false
                second.value = emptySet<Any>()
            }
            11 -> {
                first.value = true
                second.value = emptySet<Any>()
            }
            12 -> {
                first.value = null
                second.value = false
            }
            13 -> {
                first.value = false
                second.value = null
            }
            14 -> {
                first.value = false
                second.value = true
            }
            15 -> {
                first.value = false
                second.value = true
            }
            16 -> {
                first.value = false
                second.value = true
            }
            // Here second must hold a non-null function, or the cast throws.
            17 -> {
                (first.value as EditText?)?.clearFocus()
                (second.value as () -> Unit).invoke()
            }
            18 -> {
                first.value = false
                (second.value as StylePreviewEditor?)?.hidePreview()
            }
            19 -> {
                first.value = false
                second.value = false
            }
            20 -> {
                first.value = false
                second.value = null
            }
            21 -> {
                first.value = false
                second.value = null
            }
            22 -> {
                // The action is read first, then both states are cleared before it is invoked. It
                // therefore runs against the cleared state and can store a new action without that
                // action being erased.
                val action = first.value as (() -> Unit)?
                second.value = false
                first.value = null
                action?.invoke()
            }
            23 -> {
                first.value = true
                second.value = ""
            }
            24 -> {
                first.value = true
                second.value = ""
            }
            25 -> {
                first.value = false
                second.value = true
            }
            26 -> {
                first.value = false
                second.value = true
            }
            27 -> {
                first.value = false
                second.value = true
            }
            else -> {
                // Any other classId toggles the Boolean in first and passes the new value to the
                // editor, if one is held.
                first.value = !(first.value as Boolean)
                (second.value as CodeEditor?)?.setEditable(first.value as Boolean)
            }
        }
        return Unit
    }
}
