/*
 * Handles a language pick in the language-key switch settings and persists the resulting
 * LanguageSwitchOptions through GuideText.LanguageKeySwitchSettings$save, which also receives the
 * context and the mode state. Branch 0 treats the argument as the new first language, and every
 * other branch treats it as the new second language; $otherLanguage holds the pick in the other
 * column. The options saved depend on both languages, choosing among CURRENT_ENGLISH,
 * SPECIFIC_ENGLISH and SPECIFIC_PAIR.
 */
package com.melrorio.xime.ui.settings;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.melrorio.xime.settings.InputLanguage;
import com.melrorio.xime.settings.LanguageSwitchMode;
import com.melrorio.xime.settings.LanguageSwitchOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LanguageKeySwitchLambda implements Function1 {
    public final int $default;
    /** 另一栏已选的语言：分支 0 里是第二语言，其余分支里是第一语言。 */
    public final InputLanguage $otherLanguage;
    public final Context $context;
    public final MutableState $mode$delegate;

    public LanguageKeySwitchLambda(InputLanguage otherLanguage, Context context, MutableState modeDelegate, int i) {
        this.$default = i;
        this.$otherLanguage = otherLanguage;
        this.$context = context;
        this.$mode$delegate = modeDelegate;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        // The three modes are read up front because both branches choose among them.
        LanguageSwitchMode languageSwitchMode = LanguageSwitchMode.CURRENT_ENGLISH;
        LanguageSwitchMode languageSwitchMode2 = LanguageSwitchMode.SPECIFIC_ENGLISH;
        LanguageSwitchMode languageSwitchMode3 = LanguageSwitchMode.SPECIFIC_PAIR;
        InputLanguage inputLanguage = (InputLanguage) obj;
        InputLanguage inputLanguage2 = this.$otherLanguage;
        switch (this.$default) {
            case 0: {
                // 选定第一语言
                if (inputLanguage == null || inputLanguage == InputLanguage.ENGLISH) {
                    // A cleared or English first language ignores the second column and saves
                    // CURRENT_ENGLISH.
                    GuideText.LanguageKeySwitchSettings$save(this.$context, this.$mode$delegate, new LanguageSwitchOptions(languageSwitchMode, null, 6));
                } else {
                    // The first language is non-English here. A second language that is English or
                    // equal to the first gives SPECIFIC_ENGLISH with only the first; otherwise the
                    // result is SPECIFIC_PAIR, e.g. first A and second B give the pair (A, B).
                    LanguageSwitchOptions languageSwitchOptions = (inputLanguage2 == InputLanguage.ENGLISH || inputLanguage2 == inputLanguage) ? new LanguageSwitchOptions(languageSwitchMode2, inputLanguage, 4) : new LanguageSwitchOptions(languageSwitchMode3, inputLanguage, inputLanguage2);
                    GuideText.LanguageKeySwitchSettings$save(this.$context, this.$mode$delegate, languageSwitchOptions);
                }
                return unit;
            }
            default: {
                // 选定第二语言
                if (inputLanguage2 == null || inputLanguage2 == InputLanguage.ENGLISH) {
                    // The already chosen first language decides here: if it is null or English,
                    // the new second pick is dropped and CURRENT_ENGLISH is saved.
                    GuideText.LanguageKeySwitchSettings$save(this.$context, this.$mode$delegate, new LanguageSwitchOptions(languageSwitchMode, null, 6));
                } else {
                    // A second pick that is null, English or the same as the first gives
                    // SPECIFIC_ENGLISH with the first language; null is checked in this branch, so
                    // a cleared second pick never forms a pair.
                    LanguageSwitchOptions languageSwitchOptions = (inputLanguage == null || inputLanguage == InputLanguage.ENGLISH || inputLanguage == inputLanguage2) ? new LanguageSwitchOptions(languageSwitchMode2, inputLanguage2, 4) : new LanguageSwitchOptions(languageSwitchMode3, inputLanguage2, inputLanguage);
                    GuideText.LanguageKeySwitchSettings$save(this.$context, this.$mode$delegate, languageSwitchOptions);
                }
                return unit;
            }
        }
    }
}
