/*
 * Supplies the label text for a clipboard group dialog. Type 0 gives a delete question that quotes
 * the group name. Any other type gives a create title when the group id is empty and a rename
 * title otherwise.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.invokeComposable
import kotlin.jvm.functions.Function2

internal class ClipboardGroupLabelLambda(
    private val group: ClipboardGroup,
    private val type: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // The body runs unless the low two bits of p2 equal 2 and the composer allows skipping; in
        // that case skipToGroupEnd keeps the label already shown.
        if (p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
            invokeComposable(p1) {
                when (type) {
                    0 -> Text("删除分组「${group.name}」？")
                    // An empty id marks a group that has not been created yet
                    else -> Text(if (group.id.isEmpty()) "新建分组" else "改名")
                }
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}
