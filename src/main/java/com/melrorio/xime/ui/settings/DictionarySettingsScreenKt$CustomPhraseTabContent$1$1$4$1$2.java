/*
 * Draws the trailing icon button of one custom phrase row. The click handler is built from
 * viewModel, index and the constant 5, then stored in the composer, so later recompositions reuse
 * the same instance. It is rebuilt only when the view model instance or the index changes, or when
 * nothing has been remembered yet. The button's icon content is a composable lambda under a fixed
 * key that receives shownWord.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.material3.CardKt;
import androidx.compose.material3.SheetDefaultsKt$DragHandleWithTooltip$1$1$1;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.internal.Thread_jvmKt;

import com.melrorio.xime.ui.keyboard.CandidateBarKt$CandidateBar$8$2$2$2$11$1$2$1$2$1$1;
import com.melrorio.xime.viewmodel.CustomPhraseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** 自定义短语行尾部的图标按钮。 */
public final class DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$2 implements Function2 {
    public final CustomPhraseViewModel viewModel;
    public final int index;
    public final String shownWord;

    public DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$2(CustomPhraseViewModel viewModel, int index,
            String shownWord) {
        this.viewModel = viewModel;
        this.index = index;
        this.shownWord = shownWord;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        GapComposer composer = (GapComposer) o;
        int changed = ((Number) o1).intValue();
        // shouldExecute receives the low bit of the changed flags and whether the two low bits
        // differ from 2. If it returns false, the previous output is kept through skipToGroupEnd.
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            CustomPhraseViewModel viewModel = this.viewModel;
            int index = this.index;
            // The non-short-circuit | makes both changed checks run on every pass, so each one
            // records its value in the composer. Using || would skip the second check whenever the
            // first was true.
            boolean invalid = composer.changedInstance(viewModel) | composer.changed(index);
            Object onClick = composer.rememberedValue();
            // Empty means no value has been remembered at this slot yet, as on the first
            // composition.
            if (invalid || onClick == Composer$Companion.Empty) {
                onClick = new CandidateBarKt$CandidateBar$8$2$2$2$11$1$2$1$2$1$1(viewModel, index, 5);
                composer.updateRememberedValue(onClick);
            }
            CardKt.IconButton((Function0) onClick, null, false, null, null,
                    Thread_jvmKt.rememberComposableLambda(-75308678,
                    new SheetDefaultsKt$DragHandleWithTooltip$1$1$1(shownWord, 1), composer), composer, 1572864, 62);
        } else {
            // The skip branch must still close the group, or the composer's group structure would
            // fall out of step.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
