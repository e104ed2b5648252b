/*
 * Builds the Colemak letter preset once at class load by splitting each row string into
 * one-character strings.
 */
package com.melrorio.xime.settings;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Colemak 内置布局。
 */
public abstract class ColemakLayout {
	public static final CustomKeyboardLayout preset;

	static {
		Iterable rows = CollectionsKt.listOf(new String[]{
			"qwfpgjluy;", // 首行
			"arstdhneio", // 中行
			"zxcvbkm"});  // 底行
		ArrayList backing = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
		for (Object obj : rows) {
			String row = (String) obj;
			ArrayList arrayList2 = new ArrayList<>(row.length());
			// Each char becomes its own key, giving rows of 10, 10 and 7 keys, with the semicolon
			// as the last top-row key.
			for (int i = 0; i < row.length(); i++) {
				arrayList2.add(String.valueOf(row.charAt(i)));
			}
			backing.add(arrayList2);
		}
		preset = new CustomKeyboardLayout(
			"pinyin_colemak",
			"Colemak",
			backing
		);
	}
}
