/*
 * Renders one row of the layout list for a given lazy-list index. It first decides from the change
 * flags whether the row must recompose. If it must, it reads the layout at that index and works
 * out whether the layout is shown, whether its switch may be toggled, and which schemes offer it.
 * It then builds a drag modifier with Tags.dragOrderItem and passes everything to
 * PluginEntries.SettingsGroupRow, whose content is `TextFieldKt$TextField$3$1`. Every row shares
 * the same drag state and lists.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.`TextFieldKt$TextField$3$1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfileSelection
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.menubar.DragOrderState
import okhttp3.internal.Tags

/**
 * 单行内容：拖拽直接在行上发生（见 dragOrderItem）。
 */
class LayoutMenuItemsIndexedDefinition(
    val items: ArrayList<InputLayout>,
    val shown: List<InputLayout>,
    val group: ArrayList<SchemaInfo>,
    val rows: ArrayList<InputLayout>,
    val drag: DragOrderState,
    val all: List<SchemaInfo>,
    val language: InputLanguage,
    val context: Context,
    val layouts: ArrayList<InputLayout>,
) : (LazyItemScopeImpl, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScopeImpl, index: Int, composer: Composer, changed: Int) {
        // 根据参数是否变化计算跳过标记
        var dirty = if ((changed and 6) == 0) {
            (if ((composer as GapComposer).changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if ((composer as GapComposer).changed(index)) 32 else 16
        }
        val composer1 = composer as GapComposer
        // The row recomposes unless dirty masked with 0x93 equals 146. For example, unchanged
        // scope (2), unchanged index (16) and bit 0x80 from changed, with bit 1 clear, give 146,
        // so the row is skipped.
        if (composer1.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val layout = items[index]
            composer1.startReplaceGroup(962374128)
            val isShown = shown.contains(layout)
            // The last shown layout cannot be switched off: if it is the only shown layout,
            // toggleEnabled is false. A hidden layout can always be switched on.
            val toggleEnabled = !isShown || shown.size > 1
            val mySchemes = group.filter { scheme ->
                InputProfileSelection.offers(scheme, layout.id, all)
            }
            // Scheme labels A, A, B become "A、B".
            val subtitle = mySchemes.map { it.schemeLabel }.distinct().joinToString("、")
            // Dragging is offered only when the list has more than one row.
            val modifier = Tags.dragOrderItem(scope, drag, layout.id, rows.size > 1, composer1, dirty and 0xe, 0)
            // The last flags argument moves the index bits into the lowest slot. For example,
            // dirty 0x22 gives ((0x22 and 0x7e) shr 3) and 0xe = 4, so 0xc04 is passed.
            PluginEntries.SettingsGroupRow(
                index,
                rows.size,
                modifier,
                Thread_jvmKt.rememberComposableLambda(
                    1038815238,
                    `TextFieldKt$TextField$3$1`(layout, toggleEnabled, subtitle, language, isShown, drag, context, layouts),
                    composer1,
                ),
                composer1,
                (((dirty and 0x7e) shr 3) and 0xe) or 0xc00,
                0,
            )
            // This closes the group opened by startReplaceGroup, and the two calls must stay
            // paired.
            composer1.end(false)
        } else {
            composer1.skipToGroupEnd()
        }
    }
}
