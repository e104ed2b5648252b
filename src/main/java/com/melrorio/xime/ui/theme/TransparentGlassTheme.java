/*
 * Derives the transparent glass theme's background gradient from three fixed RGB colours, darkened
 * for dark mode or lightened for light mode, and holds two fixed key colours.
 */
package com.melrorio.xime.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class TransparentGlassTheme {
    /**
     * Packed 24-bit RGB values with no alpha byte.
     */
    public static final List originalGradient = CollectionsKt.listOf(new Long[]{Long.valueOf(10267852L), Long.valueOf(14073033L), Long.valueOf(8765375L)});
    public static final long keyDark = ColorKt.Color(4283782490L);
    public static final long functionDark = ColorKt.Color(4282006076L);

    /**
     * Returns a new list on each call, in the same order as originalGradient.
     */
    public static ArrayList fixedBackground(boolean isDark) {
        List list = originalGradient;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            long rgb = ((Number) it.next()).longValue();
            // Each channel result stays within 0 to 255, so shifting it back into place never
            // spills into a neighbouring channel.
            arrayList.add(Long.valueOf((fixedBackground$lambda$0$channel(16, rgb, isDark) << 16) | (fixedBackground$lambda$0$channel(8, rgb, isDark) << 8) | fixedBackground$lambda$0$channel(0, rgb, isDark)));
        }
        return arrayList;
    }

    // Dark mode keeps 20% of the channel, light mode blends 80% of it towards white
    public static final long fixedBackground$lambda$0$channel(int shift, long rgb, boolean isDark) {
        // For channel 200, dark gives (400 + 5) / 10 = 40 and light gives (1600 + 515) / 10 = 211;
        // light maps 0 to 51 and 255 to 255.
        long scaled = ((rgb >> shift) & 255) * (!isDark ? 8L : 2L);
        return (scaled + (!isDark ? 515L : 5L)) / 10;
    }
}
