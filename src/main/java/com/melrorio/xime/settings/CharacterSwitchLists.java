package com.melrorio.xime.settings;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * 字符切换列表。
 *
 * 日文用 rime_ice/cyime_japanese.txt，韩语用 rime_ice/cyime_korean.txt，粤语用 rime_ice/cyime_cantonese.txt。
 */
public abstract class CharacterSwitchLists {
    /** 缓存的字符集合。 */
    public static volatile LinkedHashMap sets;

    /** 名称 → 资源路径。 */
    public static final List FILES = CollectionsKt.listOf(new Pair[]{
        new Pair("japanese_kanji", "rime_ice/cyime_japanese.txt"),
        new Pair("korean_hanja", "rime_ice/cyime_korean.txt"),
        new Pair("cantonese_characters", "rime_ice/cyime_cantonese.txt")
    });
}
