/*
 * Draws one piece of settings UI, chosen by an integer id fixed at construction. Most ids draw a
 * single label, but some draw a styled heading, a note, a group title, an empty-list line, or an
 * icon followed by text. invoke reads nothing but classId and the Material theme, and must be
 * called from composable code. Ids 0 to 28 each have their own branch, and any other value,
 * including negative ones, falls to the else branch.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

// Button labels and list-item contents of the settings screens; classId picks which one is drawn.
class AppUpdateSettingsLambda(private val classId: Int) {
    /**
     * Emits its composables straight into the caller's layout, so the icon-and-text pairs of id 28
     * and else sit side by side only if the caller's parent is a row-like layout.
     */
    @Composable
    fun invoke() {
        // Several ids draw identical content, for example 3, 14, 17, 21, 24 and 26, so changing
        // one branch never changes the others.
        when (classId) {
            0 -> {
                Text("下载")
            }
            1 -> {
                Text("等 Wi-Fi")
            }
            2 -> {
                Text("覆盖并恢复")
            }
            3 -> {
                Text("取消")
            }
            4 -> {
                Text("选择文件导入")
            }
            5 -> {
                Text("知道了")
            }
            6 -> {
                Text("导入文件")
            }
            7 -> {
                Text("导出")
            }
            8 -> {
                GuideText.DictionaryEmptyLine("没有找到词库")
            }
            9 -> {
                Text("到搜狗词库网站找更多")
            }
            10 -> {
                SettingsGroupTitle("设置", Modifier.padding(top = 8.dp))
            }
            11 -> {
                Text("检查内置词库更新")
            }
            12 -> {
                Text("格式与示例")
            }
            13 -> {
                Text("仍然应用")
            }
            14 -> {
                Text("取消")
            }
            15 -> {
                Text("下载")
            }
            16 -> {
                Text("应用更改")
            }
            17 -> {
                Text("取消")
            }
            18 -> {
                // The search anchor key matches the shown text, and the primary color and
                // labelLarge style set this heading apart from the plain labels.
                Text(
                    "分组",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.settingsSearchAnchor("分组").padding(bottom = 8.dp),
                )
            }
            19 -> {
                SettingsNote(
                    "长按拖动调整顺序。关掉的分类不显示，记录仍在「全部」里。",
                )
            }
            20 -> {
                // The error color marks this delete label, unlike the plain label of id 23.
                Text("删除", color = MaterialTheme.colorScheme.error)
            }
            21 -> {
                Text("取消")
            }
            22 -> {
                Text("确定")
            }
            23 -> {
                Text("删除")
            }
            24 -> {
                Text("取消")
            }
            25 -> {
                Text("打开")
            }
            26 -> {
                Text("取消")
            }
            27 -> {
                Text("管理其他同步服务")
            }
            28 -> {
                // The icon has a null contentDescription, so accessibility services announce only
                // the text beside it.
                Icon(Icons.Filled.Upload, contentDescription = null)
                Text("导出", modifier = Modifier.padding(start = 6.dp))
            }
            else -> {
                Icon(Icons.Filled.Download, contentDescription = null)
                Text("选择文件导入", modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}
