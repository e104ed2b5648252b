/*
 * Supplies small pieces of composable UI for the plugin market settings screen through one
 * Function3 class: section labels, button labels, an empty-state message and a loading spinner.
 * The classId picks which piece runs. Each invoke builds the chosen composable lambda with one of
 * three helpers that fix its receiver or parameter type, then calls it with the caller's three
 * arguments. The first argument must match the type the chosen branch expects, the second must be
 * a Composer and the third an Int.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import kotlin.jvm.functions.Function3

/**
 * classId is fixed at construction and selects the branch on every call, so one instance always
 * renders the same content.
 */
class PluginMarketTabLambda(val classId: Int) : kotlin.jvm.functions.Function3<kotlin.Any?, kotlin.Any?, kotlin.Any?, kotlin.Any> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: kotlin.Any?, p2: kotlin.Any?, p3: kotlin.Any?): kotlin.Any {
    // For example, classId 2 yields a row with an 18dp add icon, a 6dp gap and a label, and
    // classId 11 yields a centred progress indicator across the full width. A negative id or any
    // id above 28 falls through to else.
    val content: kotlin.Any = when (classId) {
      0 -> lazyItemContent {
        MarketSectionLabel("插件市场")
      }
      // This branch receives PaddingValues but never reads them; its box fills the available space
      // and centres the message.
      1 -> paddingContent {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Text(text = "插件未找到")
        }
      }
      2 -> rowContent {
        Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "添加")
      }
      3 -> rowContent {
        Text(text = "删除", color = MaterialTheme.colorScheme.error)
      }
      4 -> rowContent {
        Text(text = "取消")
      }
      5 -> rowContent {
        Text(text = "保存")
      }
      6 -> rowContent {
        Text(text = "恢复默认")
      }
      7 -> rowContent {
        Text(text = "恢复默认")
      }
      8 -> rowContent {
        Text(text = "取消")
      }
      9 -> rowContent {
        Text(text = "目录暂不可用，点击重试")
      }
      10 -> rowContent {
        Text(text = "关闭")
      }
      11 -> lazyItemContent {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
          CircularProgressIndicator()
        }
      }
      12 -> rowContent {
        Text(text = "去插件市场")
      }
      13 -> rowContent {
        Text(text = "去选择", style = MaterialTheme.typography.labelMedium)
      }
      14 -> rowContent {
        Text(text = "继续启用")
      }
      15 -> rowContent {
        Text(text = "取消")
      }
      16 -> rowContent {
        Text(text = "撤销", style = MaterialTheme.typography.bodySmall)
      }
      17 -> rowContent {
        Text(text = "授权", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
      }
      18 -> rowContent {
        Text(text = "允许", color = MaterialTheme.colorScheme.primary)
      }
      19 -> rowContent {
        Text(text = "取消")
      }
      20 -> rowContent {
        Text(text = "清除日志", color = MaterialTheme.colorScheme.error)
      }
      21 -> rowContent {
        Text(text = "关闭")
      }
      22 -> rowContent {
        Text(text = "关闭")
      }
      23 -> rowContent {
        Text(text = "完成")
      }
      24 -> rowContent {
        Text(text = "取消")
      }
      25 -> rowContent {
        Text(text = "保存")
      }
      26 -> rowContent {
        Text(text = "不保存")
      }
      27 -> rowContent {
        Text(text = "从另一套复制")
      }
      28 -> rowContent {
        Text(text = "接着改")
      }
      else -> rowContent {
        Text(text = "完成")
      }
    }
    // A composable lambda runs as (receiver, composer, changed flags); the skip check is part of it.
    (content as Function3<kotlin.Any?, Composer, Int, kotlin.Any?>).invoke(p1, p2 as Composer, p3 as Int)
    // Whatever the content lambda returns is discarded, so the result is always Unit.
    return Unit
  }
}

/**
 * Each helper returns its block unchanged, typed as Any. This lets branches with different
 * receiver types share one result in the when expression.
 */
private fun lazyItemContent(block: @Composable LazyItemScope.() -> Unit): kotlin.Any = block

private fun paddingContent(block: @Composable (PaddingValues) -> Unit): kotlin.Any = block

private fun rowContent(block: @Composable RowScope.() -> Unit): kotlin.Any = block
