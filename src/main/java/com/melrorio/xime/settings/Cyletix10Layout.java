package com.melrorio.xime.settings;

import java.util.ArrayList;

/**
 * Cyletix10 built-in preset. Its key arrangement is not in the tree: this plain form keeps the
 * QWERTY row sizes (10, 9 and 7 keys) with the letters in alphabetical order.
 */
public abstract class Cyletix10Layout {
	public static final CustomKeyboardLayout preset;

	static {
		ArrayList destination = new ArrayList();
		for (String row : new String[]{"abcdefghij", "klmnopqrs", "tuvwxyz"}) {
			ArrayList keys = new ArrayList(row.length());
			for (int index = 0; index < row.length(); index++) {
				keys.add(String.valueOf(row.charAt(index)));
			}
			destination.add(keys);
		}
		preset = new CustomKeyboardLayout("pinyin_cyletix10", "Cyletix10", destination);
	}
}
