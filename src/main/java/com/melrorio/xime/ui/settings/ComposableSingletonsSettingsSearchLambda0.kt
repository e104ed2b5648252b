/*
 * Bundles a set of fixed Compose fragments for the settings screens behind one class. An instance
 * is built with an integer index, and calling it as a composable emits the fragment that the index
 * picks. Indexes 0 through 28 each map to one icon, label, row or app bar, and every other value
 * falls through to the final label. Because an instance carries only its index, callers must pass
 * the index that matches the branch order below.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.melrorio.xime.R
import com.melrorio.xime.ui.i18n.Text

/**
 * classId is read on every composition and never reassigned, so an instance always renders the
 * same fragment, and two instances with the same index render identical content.
 */
class ComposableSingletonsSettingsSearchLambda0(
    private val classId: Int,
) {
    /**
     * The opt-in is needed because branch 24 calls TopAppBar, which Material3 marks as
     * experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Exactly one branch runs per call. run only wraps each body and returns Unit, so nothing
        // is handed back to the caller.
        when (classId) {
            0 -> run {
              // Bare Text calls here resolve to the imported ui.i18n Text, not to material3's
              // Text. Icons pass a contentDescription so screen readers have a label to announce.
              Icon(Icons.Default.Close, contentDescription = "清除搜索")
            }
            1 -> run {
              Text("导出中")
            }
            2 -> run {
              Text("正在打包 Rime 配置…")
            }
            3 -> run {
              Text("删除文件")
            }
            4 -> run {
              Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            // Tints are read from MaterialTheme at composition time, so these icons follow the
            // active color scheme. Save and share use primary, while the delete icons in branches
            // 6 and 9 use error.
            5 -> run {
              Icon(
                Icons.Default.Check,
                contentDescription = "保存",
                tint = MaterialTheme.colorScheme.primary,
              )
            }
            6 -> run {
              Icon(
                Icons.Default.Delete,
                contentDescription = "删除",
                tint = MaterialTheme.colorScheme.error,
              )
            }
            7 -> run {
              Icon(Icons.Default.Share, contentDescription = "分享", tint = MaterialTheme.colorScheme.primary)
            }
            8 -> run {
              Text("贡献样本协议")
            }
            9 -> run {
              Icon(
                Icons.Default.Delete,
                contentDescription = "删除下载文件",
                tint = MaterialTheme.colorScheme.error,
              )
            }
            10 -> run {
              Text("导入方案", fontWeight = FontWeight.SemiBold)
            }
            11 -> run {
              Text("方案导入结果")
            }
            12 -> run {
              Text("更新共用文件")
            }
            13 -> run {
              Text("已安装的方案")
            }
            14 -> run {
              Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
              )
            }
            15 -> run {
              // Empty content
            }
            16 -> run {
              // Unlike the literal strings elsewhere, the title comes from resources through
              // stringResource. Branch 24 reads the same key inside its app bar.
              Text(stringResource(R.string.settings_title))
            }
            17 -> run {
              Text(
                  "按设备推荐配置",
                  style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
              )
            }
            18 -> run {
              Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            // weight(1f) on the Column gives the texts all the width left after the 12dp spacer
            // and the arrow. Long body text therefore wraps instead of pushing the arrow off
            // screen. weight is available here only because the Column sits in the Row's scope.
            19 -> run {
              Row(
                  modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                  verticalAlignment = Alignment.CenterVertically,
              ) {
                  Column(
                      modifier = Modifier.weight(1f),
                      verticalArrangement = Arrangement.spacedBy(4.dp),
                  ) {
                      Text("更多配置", style = GuideText.optionTitle(), color = MaterialTheme.colorScheme.primary)
                      Text("滑行、角标、删除键、字号、声音振动等，可以跳过",
                          style = GuideText.body(),
                          color = MaterialTheme.colorScheme.onSurfaceVariant)
                  }
                  Spacer(Modifier.width(12.dp))
                  // A null contentDescription marks the arrow as decorative, so screen readers
                  // skip it and read the two texts instead.
                  Icon(
                      Icons.Default.KeyboardArrowRight,
                      contentDescription = null,
                      tint = MaterialTheme.colorScheme.primary
                  )
              }
            }
            20 -> run {
              Text(
                  "更多配置",
                  style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
              )
            }
            21 -> run {
              Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            22 -> run {
              Text("设置向导")
            }
            23 -> run {
              // Modifier order matters here. fillMaxWidth comes first and the padding then insets
              // the text 16dp inside that full width on every side.
              Text("✓ 设置成功，可以开始输入了",
                  color = MaterialTheme.colorScheme.onPrimaryContainer,
                  fontWeight = FontWeight.SemiBold,
                  modifier = Modifier.fillMaxWidth().padding(16.dp))
            }
            24 -> run {
              TopAppBar(
                  title = { Text(stringResource(R.string.settings_title)) },
              )
            }
            25 -> run {
              Text("符号或短语")
            }
            26 -> run {
              Icon(
                Icons.Default.Delete,
                contentDescription = "删除这一格",
              )
            }
            27 -> run {
              Text("导入学习文件或文字")
            }
            28 -> run {
              // The embedded newlines break this single Text into three lines.
              Text("新增：保留已学的，加入文件里的内容。\n替换：用文件内容替换已学的。\n也可以选普通文字文件，当作打过一遍来学。")
            }
            else -> run {
              Text("纠错词表")
            }
        }
    }
}
