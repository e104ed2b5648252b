/*
 * Shows one line of plugin text inside a composable slot, choosing the wording by classId. Cases 0
 * and 1 build the same fixed message around the plugin's name. Every other id shows the bare name.
 * Each branch first asks the composer whether the body must run. If not, it skips the group
 * instead of emitting text.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.ui.i18n.UiTextKt
import kotlin.jvm.functions.Function2

class MarketHubScreenExternalSyntheticLambda3(
    private val info: PluginInfo,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {


    override fun invoke(p1: Any?, p2: Any?): Any {
        val p1Composer = p1 as Composer
        val p2Int = p2 as Int
        // The body runs unless the changed flags report nothing changed.
        val shouldExecute = p2Int and 3 != 2
        // The low bit is passed to the composer together with shouldExecute. For example, p2 = 2
        // gives shouldExecute false and bit 0, so the body can be skipped.
        val shouldExecuteInt = p2Int and 1
        // shouldExecute and skipToGroupEnd are called on GapComposer, so any other Composer
        // implementation fails this cast.
        val p1Composer1 = p1 as GapComposer
        when (classId) {
            0 -> {
                if (p1Composer1.shouldExecute(shouldExecute, shouldExecuteInt)) {
                    val name = info.name
                    // An empty name falls back to info.id, so the message never shows an empty
                    // plugin label.
                    UiTextKt.Text__4IGK_g("确定要卸载「" + (if (name.length == 0) info.id else name) + "」吗？插件文件和配置会删掉。", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1Composer1, 0, 0, 131070)
                } else {
                    // Skipping to the group end keeps the composer's groups aligned when nothing
                    // is emitted.
                    p1Composer1.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                if (p1Composer1.shouldExecute(shouldExecute, shouldExecuteInt)) {
                    val name = info.name
                    UiTextKt.Text__4IGK_g("确定要卸载「" + (if (name.length == 0) info.id else name) + "」吗？插件文件和配置会删掉。", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1Composer1, 0, 0, 131070)
                } else {
                    p1Composer1.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                if (p1Composer1.shouldExecute(shouldExecute, shouldExecuteInt)) {
                    val infoName = info.name
                    UiTextKt.Text__4IGK_g(infoName, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1Composer1, 0, 0, 131070)
                } else {
                    p1Composer1.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
