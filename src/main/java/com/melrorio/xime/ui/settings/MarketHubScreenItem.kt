/*
 * Maps an integer id to one fixed Compose element for the market hub and settings screens: a text
 * label, an icon with its content description, a themed divider or nothing at all.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R
import com.melrorio.xime.ui.i18n.Text

// Renders the small composable slot selected by classId.
@Composable
fun MarketHubScreenItem(classId: Int) {
    // Each id from 0 to 28 has its own branch, and several draw the same thing: 2, 8, 10, 12, 15,
    // 16 and 28 all give the back-arrow icon, while 3 and 24 both give the refresh icon.
    when (classId) {
        // This is the only branch that passes a style, taken from the current theme's bodyMedium.
        0 -> Text("暂无模型", style = MaterialTheme.typography.bodyMedium)
        1 -> Text("模型管理")
        2 -> Icon(Icons.AutoMirrored.Default.ArrowBack, "返回")
        3 -> Icon(Icons.Default.Refresh, "刷新")
        4 -> Text("删除模型")
        // Id 5 emits nothing.
        5 -> {}
        // The divider is inset 16dp on both sides, and its colour is the theme's outlineVariant at
        // half alpha.
        6 -> HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
        )
        // This is the only label read through stringResource; every other label is a literal.
        7 -> Text(stringResource(R.string.item_other_title))
        8 -> Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowBack, "返回")
        9 -> Text("性能与省电")
        10 -> Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowBack, "返回")
        11 -> Text("卸载插件")
        12 -> Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowBack, "返回")
        13 -> Text("暂无可用选项")
        14 -> Text("插件设置")
        15 -> Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowBack, "返回")
        16 -> Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowBack, "返回")
        17 -> Text("提示词")
        18 -> Text("恢复默认")
        19 -> Text("现在的条目会换成默认的几条，自己加的和改过的都会去掉。")
        20 -> Text("名字")
        21 -> Text("按钮上显示的字")
        22 -> Text("插件管理")
        23 -> Icon(Icons.Default.Storefront, "插件市场")
        24 -> Icon(Icons.Default.Refresh, "刷新")
        25 -> Icon(Icons.Default.FileOpen, "从文件安装插件")
        26 -> Text("启用非官方插件")
        27 -> Text("授权网络访问")
        28 -> Icon(Icons.AutoMirrored.Default.ArrowBack, "返回")
        else -> Icon(Icons.Default.MoreVert, "更多")
    }
}
