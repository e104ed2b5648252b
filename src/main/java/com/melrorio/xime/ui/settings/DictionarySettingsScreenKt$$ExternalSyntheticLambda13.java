/*
 * Turns the add or edit dialog's text fields into a saved custom phrase entry. invoke reads the
 * captured state, parses the weight and the trimmed place as base-10 integers, and trims the word
 * and code. It then asks refused about the code before anything is saved or the dialog is closed.
 * Kind 0 calls addEntry and hideAddDialog. Any other kind calls updateEntry at state.editIndex and
 * then hideEditDialog.
 */
package com.melrorio.xime.ui.settings;

import android.widget.Toast;

import com.melrorio.xime.settings.PhraseImport;
import com.melrorio.xime.viewmodel.CustomPhraseUiState;
import com.melrorio.xime.viewmodel.CustomPhraseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/** 确认添加（kind 为 0）或编辑对话框：校验输入后保存词条，再关闭对话框；编码不合 PhraseImport.codePattern 时提示并留着对话框。 */
public final class DictionarySettingsScreenKt$$ExternalSyntheticLambda13 implements Function0 {
    /**
     * Selects the path in invoke: 0 adds a new entry, and every other value edits the entry at
     * editIndex.
     */
    public final int kind;
    public final CustomPhraseViewModel viewModel;
    /**
     * Every field invoke reads comes from this state object passed in at construction, not from
     * the view model's current state.
     */
    public final CustomPhraseUiState state;

    public DictionarySettingsScreenKt$$ExternalSyntheticLambda13(CustomPhraseViewModel viewModel,
            CustomPhraseUiState state, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CustomPhraseUiState state = this.state;
        switch (kind) {
            case 0:
                {
                    String editWord = state.editWord;
                    String editCode = state.editCode;
                    // The weight text is parsed without trimming, so text that is not a plain
                    // base-10 integer, such as "" or " 5", gives a null weight.
                    Integer weight = StringsKt.toIntOrNull(state.editWeight, 10);
                    Integer place = StringsKt.toIntOrNull(
                            StringsKt.trim(state.editPlace).toString(), 10);
                    // 位置只接受 1..27，其余视为未指定
                    if (place != null) {
                        int placeValue = place.intValue();
                        // For example, " 3 " trims to 3 and is kept, while "0" or "28" becomes
                        // null.
                        if (1 > placeValue || placeValue >= 28) {
                            place = null;
                        }
                    }
                    String word = StringsKt.trim(editWord).toString();
                    String code = StringsKt.trim(editCode).toString();
                    CustomPhraseViewModel viewModel = this.viewModel;
                    // This check runs before the empty check. A malformed code shows a toast and
                    // returns without hiding the dialog, while an empty code passes through.
                    if (refused(code)) return unit;
                    // If the word or the code is empty, nothing is saved, but the dialog is still
                    // hidden on the next line.
                    if (word.length() != 0 && code.length() != 0) {
                        viewModel.addEntry(word, code, weight, place);
                    }
                    viewModel.hideAddDialog();
                    return unit;
                }
            default:
                {
                    // This index was written into the state when the edit dialog was opened, and
                    // it picks the entry that updateEntry replaces.
                    int editIndex = state.editIndex;
                    String editWord = state.editWord;
                    String editCode = state.editCode;
                    Integer weight = StringsKt.toIntOrNull(state.editWeight, 10);
                    Integer place = StringsKt.toIntOrNull(
                            StringsKt.trim(state.editPlace).toString(), 10);
                    // 位置只接受 1..27，其余视为未指定
                    if (place != null) {
                        int placeValue = place.intValue();
                        if (1 > placeValue || placeValue >= 28) {
                            place = null;
                        }
                    }
                    String word = StringsKt.trim(editWord).toString();
                    String code = StringsKt.trim(editCode).toString();
                    CustomPhraseViewModel viewModel = this.viewModel;
                    if (refused(code)) return unit;
                    if (word.length() != 0 && code.length() != 0) {
                        viewModel.updateEntry(editIndex, word, code, weight, place);
                    }
                    viewModel.hideEditDialog();
                    return unit;
                }
        }
    }

    /** A code that does not fit PhraseImport.codePattern is refused with its message. */
    private boolean refused(String code) {
        // An empty code is not refused here. That lets invoke's emptiness check quietly skip the
        // save instead of showing a toast.
        if (code.length() == 0 || PhraseImport.codePattern.matches(code)) return false;
        // The toast needs a Context, which it takes from the view model, and it stays up for
        // LENGTH_LONG.
        Toast.makeText(viewModel.getContext(), PhraseImport.codeMessage, Toast.LENGTH_LONG).show();
        return true;
    }
}
