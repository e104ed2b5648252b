/*
 * Maps a keyboard theme id to one of the icon colour ids in ids.
 */
package com.melrorio.xime.ui.theme;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ThemeIconColors {
    /**
     * Every value forTheme returns is one of these nine ids.
     */
    public static final List<String> ids = CollectionsKt.listOf(new String[]{"lavender", "softblue", "sakura", "sunset", "aurora", "mint", "cream", "desert", "mono"});

    /**
     * A null id throws NullPointerException at the String switch.
     */
    public static String forTheme(String themeId) {
        switch (themeId) {
            case "soft_blue":
                return "softblue";
            case "aurora_gradient":
                return "aurora";
            case "transparent_glass":
            case "pure_black":
                return "mono";
            case "sunset_gradient":
                return "sunset";
            case "olivcelso_desert":
                return "desert";
            case "mint_green":
                return "mint";
            case "sakura_pink":
                return "sakura";
            case "cream_beige":
                return "cream";
            case "custom_image":
                // Resolves through the base theme id held in KeyboardThemes at call time, so a
                // custom image gets that theme's icon colour.
                return forTheme(KeyboardThemes.baseThemeId);
            // Any unlisted id falls back to lavender.
            default:
                return "lavender";
        }
    }
}
