/*
 * Supplies thirty small composable bodies through one Function2, where the classId field picks
 * which body runs: ids 0 to 28 each draw one fixed Chinese label or one icon, and any other id
 * draws the label 贡献词库. Each body takes the current Composer as its first argument and a
 * changed-flags Int as its second, and always returns Unit. Every branch uses the same gate: it
 * asks the GapComposer whether to execute, based on the low bits of the flags. It then either
 * emits its content or calls skipToGroupEnd. The labels cover backup and restore, word libraries,
 * clipboard groups, clipboard privacy and sync, and the icons come from getters such as
 * getArrowBack, getUpload, getDownload, getEdit, getDeleteOutline and getOpenInNew.
 */
package com.melrorio.xime.ui.settings

import androidx.arch.core.executor.TaskExecutor
import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.core.ImageReaderProxys
import androidx.compose.foundation.layout.padding_qDBjuR0
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.material3.Icon_ww6aTOc_2
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import coil.util._Collections
import com.melrorio.xime.ui.i18n.Text__4IGK_g
import kotlin.jvm.functions.Function2
import org.jcodings.util.ArrayReader

/**
 * classId is the only state and is fixed at construction, so a given instance always renders the
 * same content and can be invoked again on every recomposition. To add a new label, add a new id
 * to the when in invoke. Reusing an existing id changes every place that id is used.
 */
public class CreditsScreenLambda(val classId: Int) : Function2<Any?, Any?, Any?> {

    /**
     * Expects p1 to be a Composer whose runtime class is GapComposer and p2 to be a non-null Int.
     * Otherwise a cast inside the chosen branch throws before anything is emitted. The result is
     * Unit on every path that does not throw.
     */
    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        // The Modifier companion serves as the empty base of a modifier chain. Only ids 8, 9, 27
        // and 28 read it; the other branches pass null or nothing for a modifier.
        val modifier = Modifier
        // Held once so that every branch and the fallback path return the same Unit value.
        val unit = Unit
        // This when has no else. Each matched id returns from inside its own branch, so only ids
        // outside 0..28 reach the fallback at the bottom. For example, classId 29 or -1 falls
        // through and shows 贡献词库.
        when (this.classId) {
            0 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                // The gate reads the low two bits of the flags. When int and 3 equals 2, the
                // second argument is false and the composer may skip. Example: int = 6 gives 6 and
                // 3 = 2, so the second argument is false, and int and 1 = 0. Example: int = 1
                // gives 1 and 3 = 1, which is not 2, so the second argument is true, and int and 1
                // = 1. The GapComposer makes the final decision from both values.
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 鸣谢 (acknowledgements). All Text__4IGK_g calls in this file pass the
                    // same trailing 6, 0, 131070 and the same null or zero arguments, so the
                    // string is the only thing that differs between them.
                    Text__4IGK_g(
                        "鸣谢", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    // When the gate declines, the composer jumps past this group. The content
                    // emitted earlier stays as it was instead of being removed, and the composer's
                    // group structure stays in step.
                    composer.skipToGroupEnd()
                }
                // Returns directly so control never reaches the fallback text below the when.
                return unit
            }
            1 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 换一张 (swap to another one), a short action label.
                    Text__4IGK_g(
                        "换一张", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 调整位置 (adjust position).
                    Text__4IGK_g(
                        "调整位置", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 其余几张也这样摆 (arrange the rest the same way).
                    Text__4IGK_g(
                        "其余几张也这样摆", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 从备份恢复 (restore from backup).
                    Text__4IGK_g(
                        "从备份恢复", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // This text tells the user that the backup's settings and word libraries
                    // overwrite the current ones, while clipboard records are merged. It is only
                    // displayed text; this code does not perform a restore.
                    Text__4IGK_g(
                        "备份里的设置和词库会覆盖现在的，剪贴板记录会合并。", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            6 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 备份与恢复 (backup and restore).
                    Text__4IGK_g(
                        "备份与恢复", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Icon from getArrowBack with description 返回, a null modifier and 0L in the
                    // color slot, followed by 48, 12. Ids 14, 17, 21, 25 and 26 repeat this call
                    // exactly, so a change here does not carry over to them.
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            8 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Icon from getUpload with a null description, sized 18.0f through
                    // size_3ABfNKs on the empty base modifier, followed by 432, 8. Id 9 differs
                    // only in the image getter.
                    Icon_ww6aTOc_2(
                        _Collections.getUpload(),
                        null,
                        size_3ABfNKs(modifier, 18.0f),
                        0L,
                        composer,
                        432,
                        8,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            9 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Same shape as id 8, but the image comes from InputRequest.getDownload().
                    Icon_ww6aTOc_2(
                        InputRequest.getDownload(),
                        null,
                        size_3ABfNKs(modifier, 18.0f),
                        0L,
                        composer,
                        432,
                        8,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            10 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 我的名字 (my name).
                    Text__4IGK_g(
                        "我的名字", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            11 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 词库较多 (more word libraries).
                    Text__4IGK_g(
                        "词库较多", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            12 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 查看来源 (view source).
                    Text__4IGK_g(
                        "查看来源", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            13 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 导入的词库 (imported word libraries).
                    Text__4IGK_g(
                        "导入的词库", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            14 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // A duplicate of the id 7 back icon.
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            15 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 剪贴板分组 (clipboard groups).
                    Text__4IGK_g(
                        "剪贴板分组", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            16 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 分组名称 (group name).
                    Text__4IGK_g(
                        "分组名称", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            17 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            18 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // The color comes from LocalColorScheme's onSurfaceVariant instead of 0L. It
                    // is read only when this branch executes, so a theme change shows up on the
                    // next executed composition. The trailing 48, 4 differ from the 48, 12 used by
                    // the back icons.
                    Icon_ww6aTOc_2(
                        TaskExecutor.getEdit(),
                        "改名",
                        null,
                        composer.consume(LocalColorScheme).onSurfaceVariant,
                        composer,
                        48,
                        4,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            19 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Icon from getDeleteOutline with description 删除 (delete), tinted the same way
                    // as id 18 and followed by the same 48, 4.
                    Icon_ww6aTOc_2(
                        ArrayReader.getDeleteOutline(),
                        "删除",
                        null,
                        composer.consume(LocalColorScheme).onSurfaceVariant,
                        composer,
                        48,
                        4,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            20 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 剪贴板 (clipboard).
                    Text__4IGK_g(
                        "剪贴板", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            21 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            22 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows the question 记录密码等敏感内容？, which asks whether to record sensitive
                    // content such as passwords.
                    Text__4IGK_g(
                        "记录密码等敏感内容？", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            23 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // This text warns that passwords will be kept in this phone's clipboard
                    // history and that anyone holding the unlocked phone can see them with a long
                    // press. It is displayed text only.
                    Text__4IGK_g(
                        "密码会存在这台手机的剪贴板历史里，别人拿到手机解锁后长按就能看到。", null, 0L, 0L, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            24 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Shows 剪贴板同步 (clipboard sync).
                    Text__4IGK_g(
                        "剪贴板同步", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 6, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            25 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            26 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    Icon_ww6aTOc_2(
                        ImageReaderProxys.getArrowBack(),
                        "返回",
                        null,
                        0L,
                        composer,
                        48,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            27 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // Icon from getOpenInNew with a null description and onSurfaceVariant color.
                    // The modifier is built from the inside out: padding_qDBjuR0 with 12.0f in its
                    // third position is applied to the base first, and size_3ABfNKs(18.0f) wraps
                    // the result. Swapping the two calls would change the layout, because modifier
                    // order matters. Id 28 is identical to this call.
                    Icon_ww6aTOc_2(
                        TaskExecutor.getOpenInNew(),
                        null,
                        size_3ABfNKs(padding_qDBjuR0(modifier, 0.0f, 0.0f, 12.0f, 0.0f), 18.0f),
                        composer.consume(LocalColorScheme).onSurfaceVariant,
                        composer,
                        432,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            28 -> {
                val composer = p1 as Composer
                val int = p2 as Int
                if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
                    // The same icon, modifier chain and color as id 27, followed by 432, 0.
                    Icon_ww6aTOc_2(
                        TaskExecutor.getOpenInNew(),
                        null,
                        size_3ABfNKs(padding_qDBjuR0(modifier, 0.0f, 0.0f, 12.0f, 0.0f), 18.0f),
                        composer.consume(LocalColorScheme).onSurfaceVariant,
                        composer,
                        432,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
        // Fallback for every classId outside 0..28. It uses the same casts and the same gate as
        // the branches above.
        val composer = p1 as Composer
        val int = p2 as Int
        if ((composer as GapComposer).shouldExecute(int and 1, int and 3 != 2)) {
            // Shows 贡献词库 (contribute word library). Because this path is the default, any
            // unexpected id shows this label instead of failing.
            Text__4IGK_g(
                "贡献词库", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 6, 0, 131070,
            )
        } else {
            composer.skipToGroupEnd()
        }
        // Returns the shared Unit, matching the return of every branch above.
        return unit
    }
}
