/*
 * Supplies the inline content for the buttons and list entries of the settings screens, choosing
 * what to draw from the classId fixed at construction. Compose calls each instance as a
 * three-argument lambda and ignores the first argument. Every branch casts the Composer to
 * GapComposer and asks shouldExecute whether its group must run. If so, it emits content; if not,
 * it calls skipToGroupEnd. Most branches emit one fixed label through Text__4IGK_g. A few first
 * read the current color scheme or typography, and two emit a Spacer or SettingsGroupTitle through
 * invokeComposable instead.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.UiTextKt.Text__4IGK_g
import com.melrorio.xime.ui.i18n.invokeComposable
import kotlin.jvm.functions.Function3

/**
 * qwerty 符号表编辑器及相关设置页中按钮与列表项的行内内容，按 classId 分派。
 * 第一个参数是 RowScope 或 LazyItemScope，这里不使用。
 */
class QwertySymbolEditorLambdas(val classId: Int) :
    Function3<Any?, Composer, Int, Unit> {
    /**
     * Branches share no state, and p1 is never read, so the same instance fits under RowScope or
     * LazyItemScope. p3 is only masked: its lowest bit and one derived boolean are passed on.
     * Because classId is a val, a given instance takes the same branch on every invocation. Any
     * classId outside 0 to 28, including negative values, falls into the else branch.
     */
    @Suppress("ktlint:standard:function-naming")
    override fun invoke(
        p1: Any?,
        p2: Composer,
        p3: Int,
    ) {
        // shouldExecute(变更标志, 参数是否可能已变)：返回 false 时跳过本组重组
        when (classId) {
            0 -> {
                // The cast throws ClassCastException if any other Composer implementation is
                // passed in, so every branch relies on GapComposer being the active composer.
                val composer = p2 as GapComposer
                // The first argument is false only when bits 0 and 4 of p3 read exactly 16. For
                // example, p3 = 16 masks to 16 and gives false, p3 = 17 masks to 17 and gives
                // true, and p3 = 0 masks to 0 and gives true. The second argument is p3's lowest
                // bit, 0 or 1.
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // Only the label and the composer vary. The other positional arguments are
                    // zero or null, and every plain-label branch passes the same trailing 6, 0,
                    // 131070, so a new label copied from this call keeps them unchanged.
                    Text__4IGK_g(
                        "覆盖现在这一套", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    // Leaves the previously composed label in place. Each branch must take exactly
                    // one of the two paths for its group, either emitting content or skipping to
                    // the group end.
                    composer.skipToGroupEnd()
                }
            }

            // Ids 1, 3, 5, 7, 9, 10, 12, 19 and 24 all render the same 取消 label. Each has its own
            // branch, so editing one does not change the others.
            1 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 整排输入 label, built like case 0 except for the string.
            2 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "整排输入", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // Another 取消 branch, identical to case 1.
            3 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 恢复 label with the shared plain-label arguments.
            4 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "恢复", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            5 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 保存 label. Apart from the text, its call matches the 取消 branch that follows it.
            6 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "保存", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            7 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // "删除"（error 色）
            8 -> {
                // Cases 8 and 11 are identical. Both read the error color from LocalColorScheme
                // during composition, so the label picks up a changed color scheme on the next
                // recomposition.
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // toLong reinterprets the Color's packed ULong value and keeps all 64 bits. In
                    // the branches that pass this color, the trailing integer is 131066 instead of
                    // the 131070 used by plain labels.
                    Text__4IGK_g(
                        "删除", null,
                        (composer.consume(LocalColorScheme) as ColorScheme).error.value.toLong(), 0L, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 取消 again, with the same arguments as case 1.
            9 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            10 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // "删除"（error 色）
            11 -> {
                // Repeats case 8 exactly, so keep the two in step if the error-colored 删除 label
                // changes.
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "删除", null,
                        (composer.consume(LocalColorScheme) as ColorScheme).error.value.toLong(), 0L, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            12 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 同意协议 label. It and the next two ids (暂不贡献, 阅读 CC0 1.0 条款) follow the plain pattern
            // of case 0.
            13 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "同意协议", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            14 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "暂不贡献", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            15 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "阅读 CC0 1.0 条款", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 关闭 label with the shared plain-label arguments.
            16 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "关闭", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 选择文件 label. Nothing here reacts to a click; this class only supplies the text.
            17 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "选择文件", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 列表项间距
            18 -> {
                // Unlike the label branches, this one draws no text. It places an 8 dp vertical
                // gap between list entries.
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // The Spacer goes through invokeComposable with this composer rather than
                    // through Text__4IGK_g, so no trailing integers appear here.
                    invokeComposable(composer) { Spacer(Modifier.height(8.dp)) }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            19 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 卸载 here and 安装 in the next id are plain labels. This class does not decide which one
            // is shown; that depends on which classId the caller supplies.
            20 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "卸载", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            21 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "安装", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 知道了 label. Case 26 produces the same output.
            22 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "知道了", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 备份并更新 label with the shared plain-label arguments.
            23 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "备份并更新", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // Last of the plain 取消 branches, identical to case 1.
            24 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "取消", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // "导入方案"（labelMedium 样式）
            25 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // The style slot receives Typography.labelMedium from LocalTypography, and the
                    // trailing integer becomes 65534 instead of 131070. These two values differ
                    // together only in this branch.
                    Text__4IGK_g(
                        "导入方案", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null,
                        (composer.consume(LocalTypography) as Typography).labelMedium,
                        composer, 6, 0, 65534,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            26 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "知道了", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 停用 label with the shared plain-label arguments.
            27 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    Text__4IGK_g(
                        "停用", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 已启用方案列表的分组标题
            28 -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // The title gets 8 dp of top padding to separate it from whatever is emitted
                    // above it in the same list.
                    invokeComposable(composer) { SettingsGroupTitle("已启用的输入组合", Modifier.padding(top = 8.dp)) }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // 已启用列表为空时的提示
            else -> {
                // Reached by every classId not matched above, not just by 29.
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 0x11 != 16, p3 and 1)) {
                    // Both theme values are read only inside the executing branch, so a skipped
                    // group reads neither composition local.
                    val bodySmall: TextStyle = (composer.consume(LocalTypography) as Typography).bodySmall
                    val onSurfaceVariant = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant
                    // This is the only branch that passes a Modifier (8 dp horizontal padding), a
                    // color and a style together. Its trailing integers are 54, 0, 65528, unlike
                    // the 6, 0, 131070 of plain labels.
                    Text__4IGK_g(
                        "暂未启用任何方案",
                        Modifier.padding(horizontal = 8.dp), onSurfaceVariant.value.toLong(), 0L, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 54, 0, 65528,
                    )
                } else {
                    // As in every other branch, the skip path keeps the previously composed hint
                    // text.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
