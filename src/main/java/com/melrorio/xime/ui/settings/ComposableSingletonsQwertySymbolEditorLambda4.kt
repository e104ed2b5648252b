/*
 * Maps an integer id to one fixed piece of settings-screen UI: either a label passed to the i18n
 * Text composable or an Icon with a content description. Callers choose the piece by id, so this
 * id-to-output table is what they rely on.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.melrorio.xime.ui.i18n.Text

/** 按编号绘制符号编辑设置页里用到的固定文字或图标。 */
@Suppress("UNUSED_PARAMETER", "unused")
@Composable
internal fun ComposableSingletonsQwertySymbolEditorLambda4(
    classId: Int,
) {
    // Ids outside 0 to 28 match no branch and emit nothing. Some ids give identical output (4 and
    // 5, 3 and 13, 12 and 17, 19 and 22), so editing one branch leaves its twin unchanged.
    when (classId) {
        0 -> Text("从另一套复制")
        1 -> Text("名称")
        2 -> Text("恢复默认")
        3 -> Text("载入版本")
        4 -> Text("留空不放符号")
        5 -> Text("留空不放符号")
        6 -> Text("改的还没保存")
        7 -> Text("有两种写法的符号都跟随全角半角")
        8 -> Text("要保存这次的修改吗？")
        9 -> Text("整排输入")
        10 -> Text("滑动输入的文字")
        11 -> Text("所有符号都不跟随全角半角")
        12 -> Text("存为版本")
        13 -> Text("载入版本")
        14 -> Text("中文26键")
        15 -> Text("英文26键")
        16 -> Text("中文14键")
        17 -> Text("存为版本")
        18 -> Text("更新内容")
        // The auto-mirrored arrow flips under right-to-left layouts, and contentDescription is
        // what screen readers announce.
        19 -> Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
        // Ids 20 and 21 both call PluginEntries.OpenIcon with no arguments.
        20 -> PluginEntries.OpenIcon(
            )
        21 -> PluginEntries.OpenIcon(
            )
        22 -> Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
        // The tint is the current theme's error color rather than the default content color.
        23 -> Icon(
            Icons.Filled.Delete,
            contentDescription = "删除",
            tint = MaterialTheme.colorScheme.error,
        )
        24 -> Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "上级目录",
        )
        25 -> Icon(
            Icons.Filled.Home,
            contentDescription = "根目录",
        )
        26 -> Icon(
            Icons.Filled.Refresh,
            contentDescription = "刷新",
        )
        27 -> Icon(
            Icons.Filled.IosShare,
            contentDescription = "导出",
        )
        // This is the highest id, so a new piece needs a new branch and a matching id where it is
        // called.
        28 -> Text("导出 Rime 配置")
    }
}
