/*
 * Maps an integer id to one piece of settings-screen UI and emits it into Compose. The
 * two-argument invoke receives a composer and change flags, passes them through group so content
 * runs only when the composer requires it, and then draws a text label, an icon or a provided
 * composition local. The no-argument composable invoke maps the same ids to a separate set of
 * buttons, captions and sections. The id is fixed at construction, so an instance renders the same
 * choice each time a given overload is called.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.core.ImageReaderProxys
import androidx.camera.core.Logger
import androidx.camera.core.internal.ViewPorts
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.KeyGapLightField
import com.melrorio.xime.ui.keyboard.KeyGapLightKt
import com.melrorio.xime.ui.keyboard.`KeyGapLightKt$$ExternalSyntheticLambda17`
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text as UiText
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.VisualStyle

// Shared composable content lambdas for the settings screens; classId picks which one runs.
class GlidePracticeLambda(private val classId: Int) : Function2<Any?, Any?, Unit> {

    // Runs the content only when the composer says the group must execute, otherwise skips it.
    private inline fun group(p1: Any?, p2: Any?, content: (GapComposer) -> Unit) {
        // The caller must pass a GapComposer here and an Int in p2; any other type throws
        // ClassCastException before anything is drawn.
        val composer = p1 as GapComposer
        val changed = p2 as Int
        // The first argument keeps only the low bit and the second is true unless the low two bits
        // equal 2. For example, changed = 3 gives (1, true), while changed = 2 gives (0, false).
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            content(composer)
        } else {
            // Skipping moves the composer past this group's stored content, so what was emitted
            // earlier stays in place without being rebuilt.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Most label ids use the default changed value of 6, but id 10 passes 0. The value is
     * forwarded unchanged as the Text call's changed argument.
     */
    private fun label(p1: Any?, p2: Any?, text: String, changed: Int = 6) {
        group(p1, p2) { composer ->
            UiTextKt.Text__4IGK_g(text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, changed, 0, 131070)
        }
    }

    /**
     * All back and exit icons share the arrow-back image and differ only in their content
     * description.
     */
    private fun backIcon(p1: Any?, p2: Any?, description: String) {
        group(p1, p2) { composer ->
            IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getArrowBack(), description, null, 0L, composer, 48, 12)
        }
    }

    /**
     * Runtime entry point for the two-argument function type. Ids 0 to 28 each pick one piece of
     * content, and these ids mean something different from those in the no-argument overload
     * below.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> backIcon(p1, p2, "\u9000\u51fa")
            1 -> backIcon(p1, p2, "\u8fd4\u56de")
            2 -> label(p1, p2, "\u8bcd\u7684\u7528\u9014")
            3 -> label(p1, p2, "\u8fd9\u4e9b\u8bcd\u53ea\u7528\u4e8e\u6539\u8fdb CyIME \u8bcd\u5e93\uff0c\u6574\u7406\u51fa\u7684\u8bcd\u5e93\u4f1a\u968f CyIME \u516c\u5f00\u53d1\u5e03\u3002\u53d1\u9001\u524d\u53ef\u9010\u8bcd\u53d6\u6d88\u3002\u9b54\u642d\u63a5\u6536\u52fe\u9009\u7684\u8bcd\u3001\u62fc\u97f3\u3001\u6b21\u6570\u3001\u65b9\u6848\u3001\u5e94\u7528\u7248\u672c\u53ca\u72ec\u7acb\u968f\u673a\u7f16\u53f7\uff1b\u539f\u59cb\u8d21\u732e\u6309\u6b64\u7528\u9014\u5904\u7406\uff0c\u516c\u5f00\u7684\u662f\u6c47\u603b\u540e\u7684\u8bcd\u5e93\u3002")
            // Calls the material3 Text directly instead of going through label, so it uses its own
            // trailing flag value.
            4 -> group(p1, p2) { composer ->
                TextKt.Text_Nvy7gAk("\u5bfc\u51fa\u8bcd\u5e93", null, 0L, 0L, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 6, 0, 262142)
            }
            5 -> label(p1, p2, "\u8f93\u5165\u8981\u67e5\u7684\u8bcd")
            6 -> label(p1, p2, "\u8bcd\u5e93")
            7 -> label(p1, p2, "\u77ed\u8bed")
            8 -> label(p1, p2, "\u7f16\u7801\uff0c\u4f8b\u5982 dz")
            9 -> label(p1, p2, "\u6392\u5e8f(\u53ef\u4e0d\u586b\uff0c\u6570\u5b57\u5927\u7684\u5728\u524d)")
            10 -> label(p1, p2, "\u56fa\u5b9a\u5728\u7b2c\u51e0\u4f4d(\u53ef\u4e0d\u586b\uff0c1\u201327)", 0)
            11 -> backIcon(p1, p2, "\u8fd4\u56de")
            // The tint is read from LocalColorScheme through composer.consume inside the group, so
            // the color scheme is only read when the group executes.
            12 -> group(p1, p2) { composer ->
                IconKt.Icon_ww6aTOc_2(InputRequest.getAdd(), "\u6dfb\u52a0\u77ed\u8bed", null,
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onPrimary, composer, 48, 4)
            }
            13 -> label(p1, p2, "\u5220\u9664\u8fd9\u4e2a\u53cc\u62fc\u65b9\u6848\uff1f")
            14 -> label(p1, p2, "\u53ea\u5220\u9664\u952e\u4f4d\uff0c\u4e0d\u5220\u8bcd\u5e93\u3002\u6b63\u5728\u7528\u7684\u8bdd\u4f1a\u6362\u56de\u5c0f\u9e64\u53cc\u62fc\u3002")
            15 -> label(p1, p2, "\u65b9\u6848\u540d\u79f0")
            16 -> label(p1, p2, "\u653e\u5f03\u672a\u4fdd\u5b58\u7684\u4fee\u6539\uff1f")
            17 -> label(p1, p2, "\u5728\u8fd9\u91cc\u7528\u952e\u76d8\u6ed1")
            18 -> label(p1, p2, "\u624b\u5199")
            19 -> backIcon(p1, p2, "\u8fd4\u56de")
            20 -> backIcon(p1, p2, "\u9000\u51fa")
            21 -> label(p1, p2, "\u7c98\u8d34\u6216\u8f93\u5165\u4e00\u6bb5\u8bdd")
            22 -> group(p1, p2) { composer ->
                IconKt.Icon_ww6aTOc_2(Logger.getUndo(), "\u64a4\u9500", null, 0L, composer, 48, 12)
            }
            23 -> label(p1, p2, "\u6e05\u7a7a\u5168\u90e8\u6837\u672c\uff1f")
            24 -> group(p1, p2) { composer ->
                IconKt.Icon_ww6aTOc_2(ViewPorts.getMoreVert(), "\u66f4\u591a", null, 0L, composer, 48, 12)
            }
            25 -> label(p1, p2, "\u56fe\u6807\u8bbe\u7f6e")
            26 -> backIcon(p1, p2, "\u8fd4\u56de")
            // A single remembered KeyGapLightField is both provided as LocalKeyGapLight and
            // captured by the inner lambda. The content and its descendants therefore see the same
            // instance.
            27 -> group(p1, p2) { composer ->
                val field: KeyGapLightField = KeyGapLightKt.rememberKeyGapLight(false, composer, 1)
                Updater.CompositionLocalProvider(
                    KeyGapLightKt.LocalKeyGapLight.`defaultProvidedValue$runtime`(field),
                    Thread_jvmKt.rememberComposableLambda(-348261288,
                        `KeyGapLightKt$$ExternalSyntheticLambda17`(field), composer),
                    composer, 56)
            }
            28 -> backIcon(p1, p2, "\u8fd4\u56de")
            else -> Unit
        }
    }

    /**
     * Composable overload that takes no parameters and switches on the same classId, which mostly
     * yields button captions and whole settings sections. Id 20 emits nothing, and any id outside
     * 0 to 28 falls through to a fixed caption.
     */
    @Composable
    operator fun invoke() {
        when(classId) {
            0 -> UiText("换一批")
            1 -> UiText("取消")
            // Ids 2 and 3 use the app's own i18n Text instead of material3 Text.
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
            // The caption is chosen when this composes, from IconAppearance.effective, and shows
            // whether the original visual style is the one in effect.
            19 -> UiText(
                if (IconAppearance.effective == VisualStyle.ORIGINAL) "原有图标 · 已选"
                else "恢复原有图标"
            )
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
