/*
 * Fills the two text slots of a clean-up confirmation for one storage category. classId 0 gives a
 * title built from the category's title. Any other value gives a body chosen by the category id,
 * which warns what is kept and what is lost.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import com.melrorio.xime.settings.StorageStats
import com.melrorio.xime.ui.i18n.Text

// ── Clean-up confirmation title and body ───────────────────────────────────

class StorageSpaceScreenLambda6(
    private val category: StorageStats.Category,
    private val classId: Int
) {
    @Composable
    fun invoke() {
        when (classId) {
            0 -> Text("清理${category.title}")
            else -> {
                // Ids are matched exactly. Any id not listed here gets the generic confirmation
                // question, so a new category needs its own entry to get a specific warning.
                val body = when (category.id) {
                    "clipboard" ->
                        "清空剪贴板历史？固定的会保留，删除后无法恢复。"
                    "schema_cache" ->
                        "清除输入方案缓存？不影响词库和设置。"
                    "models" ->
                        "删除已下载的手写和语音模型？重新下载前这些功能不能用。"
                    "market_packages" ->
                        "删除方案市场的安装包？已安装的方案不受影响。"
                    "logs" ->
                        "删除以前的日志？今天的会保留。"
                    "cache" ->
                        "清除图片和临时文件缓存？"
                    else -> "确定清理吗？"
                }
                Text(body)
            }
        }
    }
}
