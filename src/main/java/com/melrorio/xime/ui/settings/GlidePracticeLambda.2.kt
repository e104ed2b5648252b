package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text as UiText
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.VisualStyle

private class GlidePracticeLambda(val classId:Int) {
    @Composable
    operator fun invoke() {
        // Any classId outside 0 to 28, negatives included, reaches the else branch and shows "调低";
        // no id is rejected.
        when(classId) {
            // The label is chosen at composition from IconAppearance.effective compared with
            // VisualStyle.ORIGINAL.
            0 -> UiText("换一批")
            1 -> UiText("取消")
            // Text and UiText name the same Material3 function, so ids 2 and 3 render like the
            // rest.
            2 -> Text("确定")
            3 -> Text("取消")
            4 -> UiText("开始")
            5 -> UiText("重试上传")
            6 -> UiText("导入 CSV(file_name,LaTeX)")
            7 -> UiText("选择题库文件")
            8 -> UiText("粘贴")
            9 -> UiText("开始")
            10 -> UiText("开始")
            11 -> UiText("跳过")
            12 -> UiText("上一题")
            13 -> UiText("重写")
            14 -> UiText("粘贴")
            15 -> UiText("清空", color = MaterialTheme.colorScheme.error)
            16 -> UiText("取消")
            17 -> UiText("换一批")
            18 -> UiText("分享")
            19 -> UiText(
                if (IconAppearance.effective == VisualStyle.ORIGINAL) "原有图标 · 已选"
                else "恢复原有图标"
            )
            // Id 20 composes nothing.
            20 -> {}
            21 -> UiText("收起键盘")
            22 -> ChineseOutputSection()
            23 -> NeighborCorrectionSection()
            24 -> FuzzyPinyinSection()
            25 -> EnglishInputSection()
            26 -> UiText(
                "点开语言选择方案和布局，长按调整顺序",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            27 -> Spacer(Modifier.height(16.dp))
            28 -> FixedBottomCalibrationSettings()
            else -> UiText("调低")
        }
    }
}
