/*
 * Builds composable content lambdas for settings buttons, a hint line and legend previews, each
 * choosing its text or content from a single Boolean. Callers hand the lambda to a Row, Column or
 * lazy list item slot, and its receiver type limits where it can be used. The legend lambdas
 * combine the settings legend helpers to show one state of an option next to the other.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.settings.CandidateLine
import com.melrorio.xime.ui.settings.LegendBox
import com.melrorio.xime.ui.settings.LegendCaption
import com.melrorio.xime.ui.settings.LegendChip
import com.melrorio.xime.ui.settings.LegendNote

/** 复制按钮的文字。 */
fun copyButtonLabel(plainCopy: Boolean): @Composable RowScope.() -> Unit = {
  Text(if (plainCopy) "复制" else "复制修改")
}

/** 上传按钮：云上传图标加文字，上传中换成进行中的文字。 */
fun uploadButtonContent(uploading: Boolean): @Composable RowScope.() -> Unit = {
  Icon(Icons.Filled.CloudUpload, contentDescription = null, modifier = Modifier.width(18.dp))
  Spacer(Modifier.width(6.dp))
  Text(if (uploading) "上传中…" else "上传")
}

/** 语音转文本开关下方的说明。 */
fun speechToTextHint(enabled: Boolean): @Composable LazyItemScope.() -> Unit = {
  Text(
    if (enabled) "下次说话时生效。" else "语音转文本关着。",
    modifier = Modifier.padding(bottom = 24.dp),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
  )
}

/** 更新按钮的文字：已安装时打开设置，否则安装此版本。 */
fun updateButtonLabel(installed: Boolean): @Composable RowScope.() -> Unit = {
  Text(if (installed) "打开设置" else "安装此版本")
}

/** 图例：输入框里有字时，候选栏有候选或空着。 */
fun candidateBarLegend(showCandidates: Boolean): @Composable ColumnScope.() -> Unit = {
  LegendBox("你")
  if (showCandidates) {
    // When candidates are shown, a chip with sample candidates fills the candidate bar; otherwise
    // a note takes its place, so the two previews differ only in that bar.
    LegendChip("号", "好 浩 豪", true)
  } else {
    LegendNote("候选栏空着")
  }
}

/** 图例：空输入框，按需带上第二段文字。 */
fun secondTextLegend(showSecond: Boolean): @Composable ColumnScope.() -> Unit = {
  LegendBox("", if (showSecond) "世界" else "")
}

/** 图例：联想词开与关的对比。 */
fun predictionLegend(predictionEnabled: Boolean): @Composable ColumnScope.() -> Unit = {
  LegendBox(if (predictionEnabled) "你" else "你好")
  if (!predictionEnabled) {
    // The note appears only when prediction is off, so the enabled preview shows the box alone.
    LegendNote("只去掉了联想词")
  }
}

/** 图例：输入框里有没有文字。 */
fun emptyTextLegend(empty: Boolean): @Composable ColumnScope.() -> Unit = {
  LegendBox(if (!empty) "今天天气" else "")
}

/** 图例：声母简拼出不出词。 */
fun initialsLegend(showWord: Boolean): @Composable ColumnScope.() -> Unit = {
  CandidateLine("wxzf", emptyList(), if (showWord) "微信支付" else null)
  if (!showWord) {
    // With showWord false the word argument is null, and this caption explains why no word
    // appears.
    LegendCaption("只打声母不出词", false)
  }
}

/** 推荐设置按钮：整理中显示进度圈。 */
fun recommendedSetupButtonContent(busy: Boolean): @Composable RowScope.() -> Unit = {
  if (busy) {
    // While busy, a 20dp spinner tinted onPrimary comes first, then an 8dp gap and the busy text.
    // Both branches use the same 19sp semi-bold title style, so the label's height does not change
    // when the state switches.
    CircularProgressIndicator(
      modifier = Modifier.size(20.dp),
      color = MaterialTheme.colorScheme.onPrimary,
      strokeWidth = 2.dp,
    )
    Spacer(Modifier.width(8.dp))
    Text(
      "正在整理…",
      style = MaterialTheme.typography.titleMedium.copy(
        fontSize = 19.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 26.sp,
      ),
    )
  } else {
    // The idle branch repeats that style and drops the spinner and gap.
    Text(
      "按推荐设置",
      style = MaterialTheme.typography.titleMedium.copy(
        fontSize = 19.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 26.sp,
      ),
    )
  }
}

/** 确认按钮的文字。 */
fun confirmButtonLabel(confirmed: Boolean): @Composable RowScope.() -> Unit = {
  Text(
    if (confirmed) "好了" else "不改了",
    style = MaterialTheme.typography.titleMedium.copy(
      fontSize = 19.sp,
      fontWeight = FontWeight.SemiBold,
      lineHeight = 26.sp,
    ),
  )
}

/** 释放按钮：进行中显示进度圈。 */
fun releaseButtonContent(busy: Boolean): @Composable RowScope.() -> Unit = {
  if (busy) {
    // The 14dp spinner replaces the text entirely, so the button shows no label while busy.
    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
  } else {
    Text("释放")
  }
}
