/*
 * Derives colors for keys of a custom keyboard layout. A key is styled only when its lowercased
 * label appears in the layout's flattened rows, and characters for which the layout's isRed is
 * true get a special color from vowelColor. readable pushes any color toward black or white until
 * its contrast against the background reaches 4.5, and vowelColor and customLayoutKeyColors both
 * rely on it. Three static composition locals pass the layout, honeycomb keys and accent down the
 * composition tree.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.InlineClassHelperKt;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.AnnotatedString$Builder;
import androidx.compose.ui.text.SpanStyle;
import androidx.core.graphics.ColorUtils;

import com.melrorio.xime.settings.CustomKeyboardLayout;
import com.melrorio.xime.stats.TouchStats$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt__MapsKt;
import kotlin.ranges.IntRange;

public abstract class CustomLayoutColorsKt {

    public static final StaticProvidableCompositionLocal LocalCustomAccent;
    public static final StaticProvidableCompositionLocal LocalCustomLayout;
    public static final StaticProvidableCompositionLocal LocalHoneycombKeys;

    static {
        TouchStats$$ExternalSyntheticLambda0 layoutDefault = new TouchStats$$ExternalSyntheticLambda0(20);
        TouchStats$$ExternalSyntheticLambda0 honeycombKeysDefault = new TouchStats$$ExternalSyntheticLambda0(21);
        // Static locals do not track reads, so providing a new value recomposes the whole subtree
        // under the provider.
        LocalCustomLayout = new StaticProvidableCompositionLocal(layoutDefault);
        LocalHoneycombKeys = new StaticProvidableCompositionLocal(honeycombKeysDefault);
        LocalCustomAccent = new StaticProvidableCompositionLocal(CustomLayoutColorsKt$LocalCustomAccent$1.INSTANCE);
    }

    /**
     * Returns one of two fixed colors, chosen by whether the background's luminance is above 0.5;
     * a luminance of exactly 0.5 gets the second color.
     */
    public static final long customLayoutGlassSurface_8_81llA(long background) {
        return ColorKt.Color(ColorKt.luminance_8_81llA(background) > 0.5f ? 4281084976L : 4294243574L);
    }

    /**
     * Returns an AnnotatedString that gives each character the vowelColor when the layout is
     * non-null, the whole lowercased label is in its rows and isRed holds for that character in
     * its original case; a null layout yields plain text.
     */
    public static final AnnotatedString customLayoutLabel_FLEW7EY(CustomKeyboardLayout layout, String label, long background, long accent, long content) {
        AnnotatedString$Builder builder = new AnnotatedString$Builder();
        int length = label.length();
        for (int i = 0; i < length; i++) {
            char charAt = label.charAt(i);
            if (layout == null || !CollectionsKt__IterablesKt.flatten(layout.rows).contains(label.toLowerCase(Locale.ROOT)) || !layout.isRed(charAt)) {
                builder.append_2(charAt);
            } else {
                // The span sets only the color, and the pop in finally keeps it to exactly one
                // character.
                int pushStyle = builder.pushStyle(new SpanStyle(vowelColor_ysEtTa8(background, accent, content), 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));
                try {
                    builder.append_2(charAt);
                } finally {
                    builder.pop(pushStyle);
                }
            }
        }
        return builder.toAnnotatedString();
    }

    /**
     * Relative-luminance contrast ratio, symmetric in its arguments and between 1 and 21; black
     * against white gives (1 + 0.05) / (0 + 0.05) = 21.
     */
    public static final float layoutContrast__OWjLjI(long first, long second) {
        return (Math.max(ColorKt.luminance_8_81llA(first), ColorKt.luminance_8_81llA(second)) + 0.05f) / (Math.min(ColorKt.luminance_8_81llA(first), ColorKt.luminance_8_81llA(second)) + 0.05f);
    }

    public static final long readable__OWjLjI(long color, long background) {
        long target = Color.Black;
        long white = Color.White;
        // Black is kept only when it beats white outright; on a tie white is used.
        if (!(layoutContrast__OWjLjI(target, background) > layoutContrast__OWjLjI(white, background))) {
            target = white;
        }
        // Blend toward black or white until the contrast ratio reaches 4.5.
        Iterable steps = new IntRange(0, 20, 1);
        ArrayList candidates = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(steps, 10));
        Iterator iterator = steps.iterator();
        while (iterator.hasNext()) {
            // Twenty-one candidates, from the color itself at fraction 0 to the pure target at 1.0
            // in steps of 0.05.
            candidates.add(new Color(ColorKt.lerp_jxsXWHM(color, target, ((IntIterator) iterator).nextInt() / 20.0f)));
        }
        Iterator candidateIterator = candidates.iterator();
        Object found = null;
        while (true) {
            if (!candidateIterator.hasNext()) {
                found = null;
                break;
            }
            Object next = candidateIterator.next();
            if (layoutContrast__OWjLjI(((Color) next).value, background) >= 4.5f) {
                found = next;
                break;
            }
        }
        Color readableColor = (Color) found;
        // The first candidate reaching 4.5 wins, so an already readable color comes back
        // unchanged. If none does, the pure target is returned.
        return readableColor != null ? readableColor.value : target;
    }

    /**
     * Measures how far the readable accent is from the content color as the sum of absolute red,
     * green and blue differences, from 0 to 3. At 0.45 or more the readable accent is used. Below
     * that, the accent's hue is rotated 150 degrees (300 becomes 90), saturation is clamped to
     * 0.45–0.65, and lightness is set to 0.72 on dark backgrounds or 0.35 otherwise. The result is
     * then made readable.
     */
    public static final long vowelColor_ysEtTa8(long background, long accent, long content) {
        long readableAccent = readable__OWjLjI(accent, background);
        float distance = Math.abs(Color.getRed_impl(readableAccent) - Color.getRed_impl(content)) + Math.abs(Color.getGreen_impl(readableAccent) - Color.getGreen_impl(content)) + Math.abs(Color.getBlue_impl(readableAccent) - Color.getBlue_impl(content));
        if (distance >= 0.45f) {
            return readableAccent;
        }
        float[] hsl = new float[3];
        // RGBToHSL takes 0–255 ints, so the channels are truncated. The hue comes from the
        // original accent, not the readable one.
        ColorUtils.RGBToHSL((int) (Color.getRed_impl(accent) * 255.0f), (int) (Color.getGreen_impl(accent) * 255.0f), (int) (Color.getBlue_impl(accent) * 255.0f), hsl);
        float saturation = MapsKt__MapsKt.coerceIn(hsl[1], 0.45f, 0.65f);
        float luminance = ColorKt.luminance_8_81llA(background);
        hsl[0] = (hsl[0] + 150.0f) % 360.0f;
        hsl[1] = saturation;
        hsl[2] = luminance < 0.3f ? 0.72f : 0.35f;
        float hue = hsl[0];
        float sat = hsl[1];
        float lightness = hsl[2];
        Rgb srgb = ColorSpaces.Srgb;
        // This is the range check Color.hsl applies. The n arguments 0, 8 and 4 produce the red,
        // green and blue components in the Color call's argument order.
        if (!(0.0f <= hue) || !(hue <= 360.0f) || !(0.0f <= sat) || !(sat <= 1.0f) || !(0.0f <= lightness) || !(lightness <= 1.0f)) {
            InlineClassHelperKt.throwIllegalArgumentException("HSL (" + hue + ", " + sat + ", " + lightness + ") must be in range (0..360, 0..1, 0..1)");
        }
        return readable__OWjLjI(ColorKt.Color(ColorKt.hslToRgbComponent(hue, sat, 0, lightness), ColorKt.hslToRgbComponent(hue, sat, 8, lightness), ColorKt.hslToRgbComponent(hue, sat, 4, lightness), 1.0f, srgb), background);
    }

    public static final StaticProvidableCompositionLocal getLocalCustomLayout() {
        return LocalCustomLayout;
    }

    /**
     * Returns a pair of background and label color. Labels not found in the layout get the inputs
     * back unchanged.
     */
    public static final Pair customLayoutKeyColors_nSRm2qM(CustomKeyboardLayout layout, String label, long background, long content, long accent, Color backgroundOverride) {
        String lowerCase = label.toLowerCase(Locale.ROOT);
        boolean inLayout = false;
        if (layout != null && CollectionsKt__IterablesKt.flatten(layout.rows).contains(lowerCase)) {
            inLayout = true;
        }
        if (!inLayout) {
            return new Pair(new Color(background), new Color(content));
        }
        int length = lowerCase.length();
        for (int i = 0; i < length; i++) {
            if (layout.isRed(lowerCase.charAt(i))) {
                // If any character is isRed, the key background moves toward the accent: 38% of
                // the way when luminance is below 0.3, otherwise 22%.
                background = ColorKt.lerp_jxsXWHM(background, accent, ColorKt.luminance_8_81llA(background) < 0.3f ? 0.38f : 0.22f);
                break;
            }
        }
        long labelBackground = background;
        // The override only affects the label's contrast target. The pair still returns the tinted
        // background.
        if (backgroundOverride != null) {
            labelBackground = backgroundOverride.value;
        }
        int length2 = lowerCase.length();
        long labelColor = 0;
        int i2 = 0;
        // The first character that is not isRed makes the label a readable content color. If every
        // character is isRed, including the empty-label case where there are no characters, the
        // label gets the vowelColor.
        while (true) {
            if (i2 < length2) {
                if (!layout.isRed(lowerCase.charAt(i2))) {
                    labelColor = readable__OWjLjI(content, labelBackground);
                    break;
                }
                i2++;
            } else {
                labelColor = vowelColor_ysEtTa8(labelBackground, accent, content);
                break;
            }
        }
        return new Pair(new Color(background), new Color(labelColor));
    }
}
