package com.melrorio.xime.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.GapComposer
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.invokeComposable

internal class QwertySymbolEditorLambda13(
    private val label: String,
    private val hidden: Boolean,
    private val classId: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        val composer = first as GapComposer
        val flags = second as Int
        if (!composer.shouldExecute(flags and 3 != 2, flags and 1)) {
            composer.skipToGroupEnd()
            return
        }
        // 0 labels the upper slot, and any value other than 1 labels the lower one. Both append
        // the "not shown on keyboard" suffix only when hidden is true.
        invokeComposable(composer) { when (classId) {
            0 -> Text("上方（${label}）${if (hidden) "，键盘上不显示" else ""}")
            1 -> Text(
                label,
                color = if (hidden) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
            )
            else -> Text("下方（${label}）${if (hidden) "，键盘上不显示" else ""}")
        } }
    }
}
