/*
 * Builds the QWJRTK two-thumb pinyin preset once, at class load: three row strings are split into
 * one-letter keys and wrapped in a CustomKeyboardLayout with id pinyin_qwjrtk.
 */
package com.melrorio.xime.settings;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Two-thumb (双拇指) QWJRTK preset: QWERTY with six letters moved.
 */
public abstract class QwjrtkLayout {
	public static final CustomKeyboardLayout preset;

	static {
		// QWERTY letter -> QWJRTK letter at the same position.
		MapsKt.mapOf(new Pair("e", "j"), new Pair("y", "k"), new Pair("j", "e"), new Pair("k", "n"), new Pair("v", "y"), new Pair("n", "v"));
		// Rows run from top to bottom; against QWERTY, e and y become j and k, j and k become e
		// and n, and v and n become y and v.
		Iterable rows = CollectionsKt.listOf(new String[]{"qwjrtkuiop", "asdfghenl", "zxcybvm"});
		ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(rows, 10));
		for (String row : (Iterable<String>) rows) {
			ArrayList keys = new ArrayList(row.length());
			for (int index = 0; (index < row.length()); index++) {
				keys.add(String.valueOf(row.charAt(index)));
			}
			destination.add(keys);
		}
		preset = new CustomKeyboardLayout("pinyin_qwjrtk", "QWJRTK（双拇指）", destination);
	}

}
