/*
 * Builds, once when the class loads, the ordered set of theme ids offered in settings: five fixed
 * ids, then each cached scheme's id, then "custom_image".
 */
package com.melrorio.xime.viewmodel;

import com.melrorio.xime.ui.theme.KeyboardColorScheme;
import com.melrorio.xime.ui.theme.KeyboardThemes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;


public abstract class ThemeSettingsViewModelKt {
    public static final LinkedHashSet OFFERED_THEMES;

    static {
        Set set = ArraysKt.toSet(new String[]{"transparent_glass", "pure_black", "dynamic", "lavender_purple",
                "soft_blue"});
        Iterable iterable = KeyboardThemes.INSTANCE.getThemesCache();
        ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (KeyboardColorScheme scheme : (Iterable<KeyboardColorScheme>) iterable) {
            list.add(scheme.getId());
        }
        // Kotlin's plus keeps insertion order and drops duplicates, so a cached id that equals a
        // fixed id stays in its earlier place.
        OFFERED_THEMES = (LinkedHashSet) SetsKt.plus(SetsKt.plus(set, list), "custom_image");
    }
}
