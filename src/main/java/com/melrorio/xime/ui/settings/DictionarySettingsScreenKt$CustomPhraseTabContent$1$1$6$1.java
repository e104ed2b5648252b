/*
 * Renders one pinned word as a settings list row. The title is the word with U+2028 shown as ↵,
 * and the subtitle combines the code with a place label. The row itself has no click modifier. Its
 * trailing content is a composable lambda built from the view model and the pin.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.material3.ButtonKt$Button$2$1;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.internal.Thread_jvmKt;

import com.melrorio.xime.viewmodel.CustomPhraseViewModel;
import com.melrorio.xime.viewmodel.PinnedWord;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

/** 置顶词列表的一行：显示词、编码和位置。 */
public final class DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$6$1 implements Function3 {
    public final PinnedWord pin;
    public final CustomPhraseViewModel viewModel;

    public DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$6$1(PinnedWord pin, CustomPhraseViewModel viewModel) {
        this.pin = pin;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2) {
        GapComposer composer = (GapComposer) o1;
        int changed = ((Number) o2).intValue();
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            PinnedWord pin = this.pin;
            String word = pin.word;
            // 换行（U+2028）显示成 ↵
            String shownWord = StringsKt.contains$default(word, '\u2028') ? word.replace('\u2028', '\u21b5') : word;
            String code = pin.code;
            // Place 0 gets its own fixed wording. Any other value, for example 3, is shown as the
            // number between the two fixed parts of the label.
            int place = pin.place;
            // Unlike the custom phrase rows, this passes null as the modifier, so only the
            // trailing content can respond to input.
            PluginEntries.SettingsListRow_uDo3WH8(shownWord,
                    "\u7f16\u7801 " + code + " \u00b7 "
                    + (place == 0 ? "\u6392\u7b2c\u4e00" : "\u7b2c " + place + " \u4f4d"), null, 0L,
                    Thread_jvmKt.rememberComposableLambda(-1716231538, new ButtonKt$Button$2$1(viewModel, pin, 13),
                    composer), composer, 24576, 12);
        } else {
            // When nothing relevant has changed, the earlier output is kept.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
