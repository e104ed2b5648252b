/*
 * Provides the composable body for one of two settings pages. invoke casts its first argument to
 * the Composer and forwards the three captured callbacks, in the same order, to the content
 * function that kind selects. Both paths pass updateChangedFlags(1) as the changed flags.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** 重组入口：kind 为 0 时是词典设置内容，否则是剪贴板设置内容。 */
public final class DictionarySettingsScreenKt$$ExternalSyntheticLambda3 implements Function2 {
    /**
     * 0 selects the dictionary settings content; any other value selects the clipboard settings
     * content.
     */
    public final int kind;
    /**
     * The three callbacks are plain Function0 values passed by position, so swapping the
     * constructor arguments would silently rewire the buttons.
     */
    public final Function0 first;
    public final Function0 second;
    public final Function0 third;

    public DictionarySettingsScreenKt$$ExternalSyntheticLambda3(Function0 first, Function0 second,
            Function0 third, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Unit unit = Unit.INSTANCE;
        Composer composer = (Composer) o;
        switch (kind) {
            case 0:
                // Only the dictionary page receives GuideText.INSTANCE, ahead of the callbacks.
                DictionarySettingsPagesKt.DictionarySettingsContent(GuideText.INSTANCE, first, second, third, composer,
                        RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
            default:
                ClipboardSettingsPagesKt.ClipboardSyncSettingsContent(first, second, third, composer,
                        RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
        }
    }
}
