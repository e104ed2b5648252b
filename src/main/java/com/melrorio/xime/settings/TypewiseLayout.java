/*
 * Builds the Typewise pinyin preset once, at class load, by splitting four row strings into
 * one-letter keys.
 */
package com.melrorio.xime.settings;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class TypewiseLayout {
	public static final CustomKeyboardLayout preset;

	static {
		Iterable rows = CollectionsKt.listOf(new String[]{"wetyio", "qsrgukp", "adfhjl", "zxcvbnm"});
		ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(rows, 10));
		for (String row : (Iterable<String>) rows) {
			ArrayList keys = new ArrayList(row.length());
			for (int index = 0; (index < row.length()); index++) {
				keys.add(String.valueOf(row.charAt(index)));
			}
			destination.add(keys);
		}
		// Uses the five-argument CustomKeyboardLayout constructor, passing an empty map and the
		// string aeiou.
		preset = new CustomKeyboardLayout("pinyin_typewise", "Typewise", destination, kotlin.collections.MapsKt.emptyMap(), "aeiou");
	}

}
