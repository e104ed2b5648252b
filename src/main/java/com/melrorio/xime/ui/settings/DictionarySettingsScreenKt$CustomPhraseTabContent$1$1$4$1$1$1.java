/*
 * Opens the edit dialog for one custom phrase entry by making two compare-and-set updates to the
 * view model's MutableStateFlow. The first update copies the entry's word, code, weight and place
 * into the edit fields and records index as editIndex. The second update only sets showEditDialog.
 * Each loop rereads the current value and retries if another writer changed it between getValue
 * and compareAndSet, so no concurrent update is lost. The dialog is shown only after its fields
 * hold this entry.
 */
package com.melrorio.xime.ui.settings;

import com.melrorio.xime.settings.DictEntry;
import com.melrorio.xime.viewmodel.CustomPhraseUiState;
import com.melrorio.xime.viewmodel.CustomPhraseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.MutableStateFlow;

/** 打开编辑对话框：先用该词条填充编辑字段，再显示对话框。 */
public final class DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$1$1 implements Function0 {
    public final CustomPhraseViewModel viewModel;
    public final int index;
    public final DictEntry entry;

    public DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$1$1(int index, DictEntry entry,
            CustomPhraseViewModel viewModel) {
        this.viewModel = viewModel;
        this.index = index;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        CustomPhraseViewModel viewModel = this.viewModel;
        MutableStateFlow uiState = viewModel._uiState;
        Object current;
        CustomPhraseUiState state;
        String word;
        String code;
        String weightText;
        String placeText;
        // Everything is recomputed on each attempt, and the copy is built from the freshly read
        // state, so a retry never writes back stale fields.
        do {
            current = uiState.getValue();
            state = (CustomPhraseUiState) current;
            DictEntry entry = this.entry;
            word = entry.getWord();
            // 词条里的 U+2028 代表换行，编辑时还原成真正的换行
            if (word.indexOf('\u2028') >= 0) {
                word = word.replace('\u2028', '\n');
            }
            code = entry.getCode();
            Integer weight = entry.getWeight();
            // A weight of 5 becomes "5" and a null weight becomes "". The confirm action parses ""
            // back to null.
            weightText = weight == null ? "" : String.valueOf(weight.intValue());
            // The place comes from the view model's placeOf rather than from the entry itself, and
            // a null place becomes empty text.
            Integer place = viewModel.placeOf(entry);
            placeText = place == null ? "" : String.valueOf(place.intValue());
        } while (!uiState.compareAndSet(current,
                state.copy(state.getEntries(), state.getSearchResults(), state.getPins(), state.isLoading(),
                state.getShowAddDialog(), state.getShowEditDialog(), index, word, code, weightText, placeText,
                state.getSearchQuery(), state.getMessage())));
        Object value;
        // This is a separate update that changes only showEditDialog. It keeps the fields written
        // by the first loop and any other fields changed in the meantime.
        do {
            value = uiState.getValue();
        } while (!uiState.compareAndSet(value,
                shown((CustomPhraseUiState) value)));
        return Unit.INSTANCE;
    }

    /** [state] with the edit dialog shown. */
    private static CustomPhraseUiState shown(CustomPhraseUiState state) {
        // The edit fields are read from the given state instead of being captured, so this copy
        // keeps whatever the latest state holds.
        return state.copy(state.getEntries(), state.getSearchResults(), state.getPins(), state.isLoading(),
                state.getShowAddDialog(), true, state.editIndex, state.editWord, state.editCode, state.editWeight,
                state.editPlace, state.getSearchQuery(), state.getMessage());
    }
}
