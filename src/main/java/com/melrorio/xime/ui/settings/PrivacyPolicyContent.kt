package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

/** The privacy policy, one heading and paragraph a topic: what the app keeps, and what leaves the device. */
private val PrivacyPolicySections: List<Pair<String, String>> = listOf(
    "输入内容" to "打出的文字、学习到的词语和搭配、剪贴板记录都只存在本机的应用数据目录里，不上传。无痕模式下不记录也不学习。",
    "网络" to "只在你下载或更新模型、方案、插件、词库，检查应用更新，或亲自发出词语贡献时联网；这些请求不带输入内容。",
    "权限" to "麦克风只在语音输入或字幕时使用；相机只用于文字识别；通讯录只用来给出联系人候选；短信只用来读取验证码。不授权不影响其余功能。",
    "插件" to "插件联网前会请你确认它要访问的主机；可以随时在插件页收回。",
    "日志" to "运行日志保存在本机，只有你在日志查看器里分享或保存时才会离开应用。",
    "删除" to "在存储空间页可以清理各类数据；卸载应用会删除全部数据。",
)

/** The privacy policy page (route privacy). */
@Composable
fun PrivacyPolicyContent(onBack: () -> Unit) {
    KeyboardSettingsScaffold("隐私策略", onBack) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(20.dp).testTag("privacy-policy"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            for ((title, body) in PrivacyPolicySections) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
