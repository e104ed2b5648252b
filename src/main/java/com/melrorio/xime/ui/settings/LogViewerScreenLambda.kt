/*
 * Supplies fixed composable bodies (labels, icons, settings sections, a slider track, a loading
 * spinner) behind one Function3 object whose integer classId picks which body runs. Each invoke
 * call chooses a lambda by classId, reinterprets it through one of three helper casts as a plain
 * (Any?, Composer, Int) function, and calls it with the caller's three arguments. The first
 * argument must suit the chosen branch: a LazyItemScope for list items, a RowScope for row
 * content, or a SliderState for the track. No state is kept besides classId, so one instance can
 * serve any number of calls.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import kotlin.jvm.functions.Function3

// Compose compiles these lambdas to functions taking the receiver, the Composer and the changed flags.
@Suppress("UNCHECKED_CAST")
private fun lazyItemContent(content: @Composable LazyItemScope.() -> Unit) =
    (content as Any) as (Any?, Composer, Int) -> Unit

/**
 * Same reinterpretation for RowScope content, used by the branches that lay out labels or an icon
 * followed by a label.
 */
@Suppress("UNCHECKED_CAST")
private fun rowContent(content: @Composable RowScope.() -> Unit) =
    (content as Any) as (Any?, Composer, Int) -> Unit

/**
 * This lambda takes a parameter instead of a receiver, so the first argument carries the
 * SliderState itself.
 */
@Suppress("UNCHECKED_CAST")
private fun trackContent(content: @Composable (SliderState) -> Unit) =
    (content as Any) as (Any?, Composer, Int) -> Unit

/** Shared composable lambda bodies, picked by [classId]. */
class LogViewerScreenLambda(val classId: Int) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Builds the selected lambda anew on every call and runs it at once, passing p1 as the scope
     * or slider state, p2 as the Composer and p3 as the changed flags, all unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Ids 0 to 28 each map to one body; any other value, such as -1 or 29, falls through to
        // the warning-icon branch at the end.
        val content = when(classId) {
            0 -> lazyItemContent {
                Text(
                    "日志较大，这里只显示最后 512 KB；完整内容请分享或保存",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            1 -> rowContent {
                Text("抬高")
            }
            2 -> rowContent {
                Text("恢复默认")
            }
            3 -> rowContent {
                Text("复制")
            }
            4 -> rowContent {
                Text("恢复默认")
            }
            5 -> lazyItemContent {
                KeyTipsSettings()
            }
            6 -> lazyItemContent {
                // Cases 6 to 10 each pass a one-element set of InputExperiencePart plus a title
                // string; only case 10 passes a third string argument.
                InputExperienceSettings(
                    setOf(InputExperiencePart.SYMBOLS),
                    "角标与长按",
                )
            }
            7 -> lazyItemContent {
                InputExperienceSettings(
                    setOf(InputExperiencePart.DELETE),
                    "删除键",
                )
            }
            8 -> lazyItemContent {
                InputExperienceSettings(
                    setOf(InputExperiencePart.CURSOR),
                    "光标与空格",
                )
            }
            9 -> lazyItemContent {
                InputExperienceSettings(
                    setOf(InputExperiencePart.EDGE),
                    "屏幕边缘",
                )
            }
            10 -> lazyItemContent {
                InputExperienceSettings(
                    setOf(InputExperiencePart.TIMING),
                    "时长与距离",
                    "长按时长、光标灵敏度",
                )
            }
            // Passing an empty lambda for drawStopIndicator means the track draws nothing where
            // the stop indicator would go.
            11 -> trackContent { sliderState ->
                SliderDefaults.Track(
                    sliderState = sliderState,
                    drawStopIndicator = {},
                )
            }
            12 -> rowContent {
                Text("已安装的方案")
            }
            13 -> rowContent {
                Text("重新加载")
            }
            14 -> rowContent {
                Text("返回列表")
            }
            15 -> rowContent {
                Text("保存")
            }
            16 -> rowContent {
                Text(
                    "保存",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            17 -> rowContent {
                Text("保存")
            }
            18 -> rowContent {
                // With a null contentDescription the icon is decorative, so accessibility services
                // rely on the following text for meaning.
                Icon(
                    Icons.Filled.CloudDownload,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                // The 4 dp gap keeps the 16 dp icon from touching the label; case 19 repeats the
                // same layout with a different label.
                Spacer(Modifier.width(4.dp))
                Text("更新")
            }
            19 -> rowContent {
                Icon(
                    Icons.Filled.CloudDownload,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text("获取")
            }
            20 -> rowContent {
                Text("重新加载")
            }
            21 -> lazyItemContent {
                Text(
                    "版本历史",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            22 -> lazyItemContent {
                Text(
                    "暂无版本信息",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            23 -> lazyItemContent {
                Spacer(Modifier.height(8.dp))
            }
            24 -> lazyItemContent {
                // fillParentMaxSize is a LazyItemScope member, so p1 must be the real item scope
                // here; the box then takes the full size of the list's viewport around the
                // spinner.
                GuideText.MarketCenterBox(Modifier.fillParentMaxSize()) {
                    CircularProgressIndicator()
                }
            }
            25 -> rowContent {
                Text(
                    "重新下载",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            26 -> rowContent {
                Text(
                    "下载",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            27 -> rowContent {
                Text(
                    "已安装",
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            28 -> rowContent {
                Text("重新加载")
            }
            else -> lazyItemContent {
                // Fallback for unmatched ids: a warning icon tinted with the error colour on a
                // rounded, half-transparent errorContainer background.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f),
                ) {
                    Icon(
                        Icons.Filled.Warning,
                        contentDescription = null,
                        modifier = Modifier.padding(8.dp),
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // If p2 is not a Composer or p3 is not an Int, these casts throw ClassCastException before
        // anything is composed; p1 is not checked here, so a scope of the wrong type fails only
        // inside the chosen body.
        content(p1, p2 as Composer, p3 as Int)
    }
}
