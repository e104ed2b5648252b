/*
 * Dispatches on classId to one of thirty branches, and each branch casts its two untyped arguments
 * to the types it expects, so pairing an id with the wrong arguments throws ClassCastException.
 * Branches 0, 12 and 13 compute and return a value from the second argument, and every other
 * branch returns Unit. The composable branches treat the first argument as the composer and the
 * second as changed flags, and they either emit a text or icon or skip their group. The forwarding
 * branches pass the composer to a settings composable with freshly computed flags. No state is
 * kept besides the fixed classId.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.core.ImageReaderProxys
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import coil.util._Bitmaps
import coil.util._FileSystems
import com.melrorio.xime.R
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.ui.caption.TurnLambda0
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.DictionaryItem

/** Several small two-argument lambdas sharing one class; [classId] selects which one runs. */
class CandidatePageLambda39(val classId: Int) : Function2<Any?, Any?, Any?> {

    constructor(unusedArg: Int, classId: Int) : this(classId)

    /**
     * The meaning of first and second depends on classId: the value branches never read first, and
     * the forwarding branches never read second.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                // Each element is mapped through TurnLambda0(16) before joining, so a one-element
                // list yields that element's mapped text with no comma, and a second argument that
                // is not a List throws.
                return (second as List<*>).joinToString(",", transform = TurnLambda0(16))
            }
            1 -> {
                val changed = second as Int
                // Only the low two bits decide shouldRun: changed = 2 gives 2 and 3 = 2, so
                // shouldRun is false, while changed = 3 gives 3 and 3 = 3, so it is true. Bit 0 is
                // passed on separately as the first argument of shouldExecute.
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                // This branch emits nothing even when it executes, so it acts as an empty
                // composable body, and otherwise it just skips its group.
                if (!composer.shouldExecute(changed and 1, shouldRun)) {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    // The size computed from 14 by _Bitmaps.getSp is passed as the font size, and
                    // the text is padded by 14 and 6. Branches 3 and 4 pass neither of these, so
                    // they use the default size and no modifier.
                    val sp = _Bitmaps.getSp(14)
                    TextKt.Text_Nvy7gAk("\u516c\u5f0f",
                            OffsetKt.padding_VpY3zN4(Modifier, 14.0f, 6.0f), 0L, sp, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24630, 0, 262124)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    // Plain text with default styling and no modifier. Branch 4 is the same apart
                    // from its string.
                    TextKt.Text_Nvy7gAk("\u8fd4\u56de", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, composer, 6, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    TextKt.Text_Nvy7gAk("\u5b8c\u6210", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, composer, 6, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                // No-op callback; it only reads the stretch factor local.
                KeyboardViewKt.LocalStretchFactor
                return unit
            }
            6 -> {
                // No-op callback; it only reads the stretch factor local.
                KeyboardViewKt.LocalStretchFactor
                return unit
            }
            7 -> {
                // No-op callback; it only reads the stretch factor local.
                KeyboardViewKt.LocalStretchFactor
                return unit
            }
            8 -> {
                // Forwards to the settings composable with updateChangedFlags(1) rather than the
                // caller's flags, which is why the second argument is never read here.
                AboutScreenKt.AppLanguageItem(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            9 -> {
                AboutScreenKt.AppUpdateSection(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            10 -> {
                // Branches 9 and 10 render the same section.
                AboutScreenKt.AppUpdateSection(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            11 -> {
                AboutScreenKt.CaptionSettingsSection(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            12 -> {
                // Returns the dictionary item's id without reading first. A second argument that
                // is not a DictionaryItem throws.
                return (second as DictionaryItem).id
            }
            13 -> {
                // Returns the clipboard tab's key the same way. A second argument that is not a
                // ClipboardTab throws.
                return (second as ClipboardTab).key
            }
            14 -> {
                // Branches 14 through 19 each forward to a different clipboard setting in the same
                // way as branch 8.
                AboutScreenKt.ClipboardHistoryLimitsSetting(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            15 -> {
                AboutScreenKt.ClipboardPasteSettings(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            16 -> {
                AboutScreenKt.ClipboardSensitiveSetting(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            17 -> {
                AboutScreenKt.ClipboardImportSetting(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            18 -> {
                AboutScreenKt.ClipboardExportSetting(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            19 -> {
                AboutScreenKt.ClipboardPullIntervalSetting(first as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            20 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    // From here on, text branches draw through UiTextKt.Text__4IGK_g instead of
                    // the TextKt call used in branches 2 to 4, and they pass a different final
                    // mask.
                    UiTextKt.Text__4IGK_g("\u5173\u4e8e", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, composer, 6, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            21 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    // Back-arrow icon with a content description. Branches 23 and 25 are
                    // identical, and branch 28 differs by its icon, its description and an
                    // explicit tint.
                    IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getArrowBack(), "\u8fd4\u56de", null, 0L, composer, 48,
                            12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            22 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    UiTextKt.Text__4IGK_g("\u9690\u79c1\u7b56\u7565", null, 0L, 0L, null, null, 0L, null, null, 0L,
                            0, false, 0, 0, null, null, composer, 6, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            23 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getArrowBack(), "\u8fd4\u56de", null, 0L, composer, 48,
                            12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            24 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    UiTextKt.Text__4IGK_g("\u5f00\u6e90\u8bb8\u53ef\u8bc1", null, 0L, 0L, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            25 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getArrowBack(), "\u8fd4\u56de", null, 0L, composer, 48,
                            12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            26 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    // The only text in this class that is read from a string resource through the
                    // composer rather than from a literal. Its flags argument is 0, where the
                    // literal branches pass 6.
                    UiTextKt.Text__4IGK_g(_FileSystems.stringResource(composer, R.string.settings_app_language),
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0,
                            0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            27 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    UiTextKt.Text__4IGK_g("\u7528\u79fb\u52a8\u6570\u636e\u4e0b\u8f7d\uff1f", null, 0L, 0L, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            28 -> {
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    IconKt.Icon_ww6aTOc_2(ImageReaderProxys.getClose(),
                            "\u4e0d\u518d\u63d0\u793a\u8fd9\u4e00\u7248", null,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                            composer, 48, 4)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Every classId not matched above, including negative values and anything above
                // 28, lands here and renders this text, so an unknown id shows this label instead
                // of failing.
                val changed = second as Int
                val shouldRun = (changed and 3) != 2
                val composer = first as GapComposer
                if (composer.shouldExecute(changed and 1, shouldRun)) {
                    UiTextKt.Text__4IGK_g("\u8c03\u6574\u4f4d\u7f6e", null, 0L, 0L, null, null, 0L, null, null, 0L,
                            0, false, 0, 0, null, null, composer, 6, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
