/*
 * Holds ready-made composable lambdas that the settings screens pass into slots: button labels for
 * RowScope slots, sections for ColumnScope slots and list items for LazyItemScope slots. Each is a
 * val of this object, so it is built once when the object is first used and then shared by every
 * caller. None of the lambdas takes an argument, so each one always shows the same content.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * Shared composable content used by the settings screens.
 */
object ThemePreviewSheetLambda0 {

    // Renders nothing for either state.
    val emptyToggleContent: @Composable (Boolean) -> Unit = { }

    val speechCorrectionContent: @Composable ColumnScope.() -> Unit = {
        SpeechCorrectionSettings()
    }

    val checkConnectionLabel: @Composable RowScope.() -> Unit = {
        Text("检测连接")
    }

    val speechPunctuationContent: @Composable ColumnScope.() -> Unit = {
        SpeechPunctuationSettings()
    }

    val clearLabel: @Composable RowScope.() -> Unit = {
        Text("清理")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * The indicator spans the full list width, and the 16.dp vertical padding on both sides adds
     * 32.dp of height around the bar.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        )
    }

    val noRemovedCandidatesItem: @Composable LazyItemScope.() -> Unit = {
        DictionaryEmptyLine("没有删掉的候选")
    }

    val restoreLabel: @Composable RowScope.() -> Unit = {
        Text("放回")
    }

    /**
     * This label and the apply label below pass 16.sp. The other labels here pass no font size.
     */
    val largeCancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消", fontSize = 16.sp)
    }

    val largeApplyLabel: @Composable RowScope.() -> Unit = {
        Text("应用", fontSize = 16.sp)
    }

    /**
     * This header has no leading spacer and no search anchor, unlike the colour scheme header
     * below. Only its 8.dp bottom padding separates it from the next item.
     */
    val displayModeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "显示模式",
            modifier = Modifier.padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /**
     * The 8.dp spacer puts a gap above this header. The anchor is first in the modifier chain, so
     * it wraps the full-width element with its padding. It gets the same literal text that the
     * header shows.
     */
    val colorSchemeHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
        Text(
            "配色方案",
            modifier = Modifier
                .settingsSearchAnchor("配色方案", 6.dp, 4.dp)
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    val thinSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(1.dp))
    }

    val keyboardAppearanceItem: @Composable LazyItemScope.() -> Unit = {
        KeyboardAppearanceSettings()
    }

    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    /**
     * Several vals here render the same cancel text. They are separate lambdas, so editing one
     * does not change the others.
     */
    val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val shareTextLabel: @Composable RowScope.() -> Unit = {
        Text("分享文字")
    }

    val shareImageLabel: @Composable RowScope.() -> Unit = {
        Text("分享图片")
    }

    val confirmAndSyncLabel: @Composable RowScope.() -> Unit = {
        Text("我已核对，连接并同步")
    }

    val pairingCancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val switchToLabel: @Composable RowScope.() -> Unit = {
        Text("改用")
    }

    val unpairLabel: @Composable RowScope.() -> Unit = {
        Text("取消配对")
    }

    val reconnectLabel: @Composable RowScope.() -> Unit = {
        Text("重新连接")
    }

    val rescanNearbyComputersLabel: @Composable RowScope.() -> Unit = {
        Text("重新查找附近电脑")
    }

    val allowCameraLabel: @Composable RowScope.() -> Unit = {
        Text("允许相机")
    }

    val recognizeFromImageLabel: @Composable RowScope.() -> Unit = {
        Text("从图片识别")
    }

    val retryLabel: @Composable RowScope.() -> Unit = {
        Text("重试")
    }

    val closeLabel: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }
}
