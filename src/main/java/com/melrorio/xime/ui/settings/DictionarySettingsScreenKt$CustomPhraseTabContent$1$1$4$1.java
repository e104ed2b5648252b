/*
 * Renders one custom phrase as a clickable settings list row that shows the word and its code,
 * with a trailing icon button. The word is shown with U+2028 replaced by ↵, and the trailing
 * button receives the same shownWord. Clicking the row runs a remembered handler that fills and
 * opens the edit dialog for index. That handler is rebuilt only when the view model, index or
 * entry instance changes.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.internal.Thread_jvmKt;
import androidx.compose.ui.Modifier$Companion;

import com.melrorio.xime.settings.DictEntry;
import com.melrorio.xime.viewmodel.CustomPhraseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

/** 自定义短语列表的一行，点击打开编辑对话框。 */
public final class DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1 implements Function3 {
    public final DictEntry entry;
    public final CustomPhraseViewModel viewModel;
    public final int index;

    public DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1(int index, DictEntry entry,
            CustomPhraseViewModel viewModel) {
        this.entry = entry;
        this.viewModel = viewModel;
        this.index = index;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2) {
        GapComposer composer = (GapComposer) o1;
        int changed = ((Number) o2).intValue();
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            DictEntry entry = this.entry;
            String word = entry.word;
            // 换行（U+2028）显示成 ↵
            String shownWord = StringsKt.contains$default(word, '\u2028') ? word.replace('\u2028', '\u21b5') : word;
            String code = entry.code;
            CustomPhraseViewModel viewModel = this.viewModel;
            int index = this.index;
            // The | operators keep all three checks running so each one records its value. The
            // view model and the entry are compared by instance, and the index by value.
            boolean invalid = composer.changedInstance(viewModel) | composer.changed(index)
                    | composer.changedInstance(entry);
            Object onClick = composer.rememberedValue();
            if (invalid || onClick == Composer$Companion.Empty) {
                onClick = new DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$1$1(index, entry, viewModel);
                composer.updateRememberedValue(onClick);
            }
            // The click handler goes into a clickable modifier on the whole row. The trailing
            // lambda is keyed by a fixed id and captures viewModel, index and shownWord.
            PluginEntries.SettingsListRow_uDo3WH8(shownWord, code,
                    ImageKt.clickable_oSLSa3U$default(Modifier$Companion.$$INSTANCE, false, null, null,
                    (Function0) onClick, 15),
                    0L,
                    Thread_jvmKt.rememberComposableLambda(-1739557668,
                    new DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$2(viewModel, index, shownWord),
                    composer),
                    composer, 24576, 8);
        } else {
            // When nothing relevant has changed, the row's earlier output is kept.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
