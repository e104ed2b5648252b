/*
 * Holds the fixed list of four built-in letter layouts and, built from it once at class load, the
 * set of their ids in the same order.
 */
package com.melrorio.xime.settings;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 内置字母键盘布局注册表。
 */
public abstract class BuiltinLetterLayouts {
    /** 全部内置字母布局。 */
    public static final List all = CollectionsKt.listOf(new CustomKeyboardLayout[]{
        QwjrtkLayout.preset,
        Cyletix10Layout.preset,
        ColemakLayout.preset,
        TypewiseLayout.preset
    });

    /** 内置字母布局 id 集合。 */
    public static final LinkedHashSet<String> ids;

    static {
        // Runs after all is assigned, because static initializers run in text order; a repeated id
        // would be kept once, at its first position.
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        Iterator it = all.iterator();
        while (it.hasNext()) {
            linkedHashSet.add(((CustomKeyboardLayout) it.next()).id);
        }
        ids = linkedHashSet;
    }
}
