package com.melrorio.xime.clipboard;

import android.icu.text.Transliterator;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Resolves a character's Pinyin initial (a lowercased Latin letter) by transliterating it via ICU's
 * `Han-Latin; Latin-ASCII` Transliterator and taking the first letter of the result. Returns null when
 * the transliteration yields no letter or the transliterator is unavailable. Results are cached per character.
 */
public final class AndroidPinyinInitials {
    public static final AndroidPinyinInitials INSTANCE = new AndroidPinyinInitials();

    /**
     * Keyed by the character. Only initialOf touches it, and that method is synchronized, because
     * HashMap is not thread-safe.
     */
    public static final HashMap cache = new HashMap();

    /**
     * Built once, on first use. Later calls reuse the result, including a null from a failed
     * build.
     */
    public static final Lazy transliterator$delegate =
            LazyKt.lazy(AndroidPinyinInitials::createTransliterator);

    /** The ICU transliterator, or null when it cannot be created. */
    public static Transliterator createTransliterator() {
        // Any failure, including a linkage error, becomes null, so callers get no initial instead
        // of a crash.
        try {
            return Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Throwable t) {
            return null;
        }
    }

    public final synchronized Character initialOf(char c) {
        Character cached = (Character) cache.get(Character.valueOf(c));
        if (cached != null) {
            return cached;
        }
        Character result = null;
        Transliterator t = (Transliterator) transliterator$delegate.getValue();
        if (t != null) {
            String pinyin = t.transliterate(String.valueOf(c));
            if (pinyin != null) {
                // Takes the first letter and skips any leading non-letters. For example "zhong"
                // gives 'z', and a Latin 'A' gives 'a'.
                for (int i = 0; i < pinyin.length(); i++) {
                    char ch = pinyin.charAt(i);
                    if (Character.isLetter(ch)) {
                        result = Character.valueOf(Character.toLowerCase(ch));
                        break;
                    }
                }
            }
        }
        // The result is stored even when it is null.
        cache.put(Character.valueOf(c), result);
        return result;
    }
}
