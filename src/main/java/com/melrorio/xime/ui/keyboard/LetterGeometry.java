/*
 * Mutable holder pairing a String callback with an insertion-ordered map from characters to letter
 * key rectangles; the map starts empty and iterates in insertion order.
 */
package com.melrorio.xime.ui.keyboard;

import com.melrorio.xime.keyboard.LetterKeyRect;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 字母区布局几何：[keys] 保存按键条目，[publish] 为上送回调。
 */
public final class LetterGeometry {
    public final Function1<String, Unit> publish;
    public final LinkedHashMap<Character, LetterKeyRect> keys = new LinkedHashMap<>();

    public LetterGeometry(Function1<String, Unit> publish) {
        this.publish = publish;
    }
}
