package com.melrorio.xime.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CharIterator;
import kotlin.ranges.CharRange;
import kotlin.text.StringsKt;

/**
 * Letter-key swipe bindings. Each letter key can bind one action per direction
 * {@code left / right / up / down}, keyed by {@code "<letter>.<dir>"}. The action is either a built-in
 * control item ({@link #actions}) or an arbitrary {@code text:<string>}. Persisted as a string set of
 * {@code "<letter>.<dir>\t<action>"} entries under {@code letter_swipes_zh} / {@code letter_swipes_en},
 * one set per keyboard language.
 */
public final class LetterSwipeBindings {

	// Canonical direction ids + their Chinese labels (UI order: left, right, up, down).
	public static final Map<String, String> directions = MapsKt.mapOf(new Pair("left", "左滑"),
			new Pair("right", "右滑"), new Pair("up", "上滑"), new Pair("down", "下滑"));
	// Built-in control items + Chinese labels.
	public static final Map<String, String> actions = MapsKt.mapOf(new Pair("undo", "撤销"),
			new Pair("select_all", "全选"), new Pair("copy", "复制"), new Pair("cut", "剪切"),
			new Pair("paste", "粘贴"), new Pair("clipboard", "剪贴板历史"),
			new Pair("home", "段首"), new Pair("end", "段尾"));
	// Edit preset: letter key -> action (z undo, x cut, c copy, v paste).
	public static final Map editPresetActions = MapsKt.mapOf(new Pair("z", "undo"), new Pair("x", "cut"),
			new Pair("c", "copy"), new Pair("v", "paste"));
	// Digit keys "1".."9" that can carry T9 swipes.
	public static final ArrayList t9Digits;

	static {
		// Yields the nine strings "1" through "9"; "0" is never a T9 swipe key.
		CharRange range = new CharRange('1', '9');
		ArrayList digits = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
		CharIterator iterator = range.iterator();
		while (iterator.hasNext()) {
			digits.add(String.valueOf(iterator.nextChar()));
		}
		t9Digits = digits;
	}

	// The two corner labels for a letter key: the binding on upperDirection(upDown) first, the opposite
	// vertical direction second. A direction with no binding gives a null (blank) corner.
	public static final Pair cornerLabels(Map<String, String> map, String key, boolean upDown) {
		if (map.isEmpty()) { return new Pair(null, null); }
		// Stored bindings are lowercase only, because parse accepts just a to z, so "Z" must look
		// up "z.up" or "z.down".
		String keyLower = key.toLowerCase(Locale.ROOT);
		String upperLabel = LetterSwipeBindings.label(map.get(keyLower + "." + LetterSwipeBindings.upperDirection(upDown)));
		// This is always the vertical direction opposite to upperDirection: upDown true gives
		// "down", false gives "up".
		String lowerLabel = LetterSwipeBindings.label(map.get(keyLower + "." + (upDown ? "down" : "up")));
		return new Pair(upperLabel, lowerLabel);
	}

	/**
	 * Each entry becomes "<binding>\t<action>", e.g. "z.up\tundo". Map keys are unique, so no
	 * entry is lost to the set, but order is not kept.
	 */
	public static final Set encode(LinkedHashMap<String, String> map) {
		ArrayList destination = new ArrayList(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			destination.add(entry.getKey() + "\t" + entry.getValue());
		}
		return CollectionsKt.toSet(destination);
	}

	/** Human label for a binding's action: built-in display name, else the value without its text: prefix. */
	public static final String label(String value) {
		if (value != null) {
			String name = LetterSwipeBindings.actions.get(value);
			if (name == null) {
				// A value that is not a built-in action loses its "text:" prefix, e.g. "text:hi"
				// gives "hi". A value without the prefix is returned unchanged.
				return StringsKt.removePrefix(value, "text:");
			}
			return name;
		}
		return null;
	}

	// Migrates the old "zxcv_edit_shortcuts" switch into both letter swipe sets, then loads the set
	// of the requested language.
	public static final Map<String, String> load(Context context, boolean english) {
		SettingsPreferences settingsPreferences = SettingsPreferences.INSTANCE;
		SharedPreferences prefs = SettingsPreferences.getPrefsPublic(context);
		// Migration runs only while the old key exists. The key is removed below whatever its
		// value, so this runs once.
		if (prefs.contains("zxcv_edit_shortcuts")) {
			SharedPreferences prefs2 = SettingsPreferences.getPrefsPublic(context);
			SharedPreferences.Editor editor = prefs2.edit();
			if (prefs2.getBoolean("zxcv_edit_shortcuts", false)) {
				// This flag picks the vertical direction the preset lands on: true gives "up",
				// false gives "down".
				boolean reverseSymbolSwipe = prefs2.getBoolean("reverse_symbol_swipe", false);
				for (Boolean isEnglish : (List<Boolean>) CollectionsKt.listOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE})) {
					Set existing = prefs2.getStringSet((isEnglish.booleanValue() ? "letter_swipes_en" : "letter_swipes_zh"), null);
					Set collection;
					if ((existing == null)) {
						collection = Collections.emptySet();
					} else {
						collection = existing;
					}
					Map parsed = LetterSwipeBindings.parse(collection);
					Map zxcv = LetterSwipeBindings.withEditPreset(Collections.emptyMap(), reverseSymbolSwipe);
					// In plus, the right map wins, so a binding the user already had on the same
					// key and direction overrides the preset one.
					editor.putStringSet((isEnglish.booleanValue() ? "letter_swipes_en" : "letter_swipes_zh"), LetterSwipeBindings.encode((LinkedHashMap) MapsKt.plus(zxcv, parsed)));
				}
			}
			// The key is dropped even when the switch was false, and then no bindings are added.
			editor.remove("zxcv_edit_shortcuts").apply();
		}
		Set stored = prefs.getStringSet((english ? "letter_swipes_en" : "letter_swipes_zh"), null);
		Set collection2;
		// A set never saved reads as null and is treated as empty, giving an empty map.
		if ((stored == null)) {
			collection2 = Collections.emptySet();
		} else {
			collection2 = stored;
		}
		return LetterSwipeBindings.parse(collection2);
	}

	// The T9-mode swipe bindings for digits 1-9. A single set shared by both languages, unlike the
	// letter map.
	public static final Map<String, String> loadT9(Context context) {
		SettingsPreferences settingsPreferences = SettingsPreferences.INSTANCE;
		Set<String> stored = SettingsPreferences.getPrefsPublic(context).getStringSet("t9_swipes", (Set<String>) null);
		Set raw = stored == null ? Collections.emptySet() : stored;
		Map mapBuilder = new LinkedHashMap();
		for (String entry : (Set<String>) raw) {
			// An entry without a tab keeps the whole entry as binding with an empty action, which
			// fails every check below.
			String binding = StringsKt.substringBefore(entry, '\t', entry);
			String action = StringsKt.substringAfter(entry, '\t', "");
			// Only "<digit>.lower" bindings with a built-in action are kept, e.g. "5.lower\tcopy".
			// T9 swipes accept no text: actions.
			if (t9Digits.contains(StringsKt.substringBefore(binding, '.', binding))
					&& StringsKt.substringAfter(binding, '.', "").equals("lower") && actions.containsKey(action)) {
				mapBuilder.put(binding, action);
			}
		}
		return mapBuilder;
	}

	// Keeps only "<a-z>.<direction>" bindings whose action is built-in or a non-empty text: value.
	public static final Map parse(Set set) {
		Map mapBuilder = new LinkedHashMap();
		for (String entry : (Set<String>) set) {
			String binding = StringsKt.substringBefore(entry, '\t', entry);
			String action = StringsKt.substringAfter(entry, '\t', "");
			// Length above 2 makes charAt(1) valid and substring(2) non-empty.
			if (binding.length() > 2) {
				char ch = binding.charAt(0);
				// '{' follows 'z', so only lowercase a to z passes. Length above 5 rejects a bare
				// "text:" with nothing after it. If two entries share a binding, the later one
				// iterated wins.
				if ('a' <= ch && ch < '{' && binding.charAt(1) == '.'
						&& LetterSwipeBindings.directions.containsKey(binding.substring(2))
						&& (actions.containsKey(action)
						|| StringsKt.startsWith(action, "text:", false) && action.length() > 5)) {
					mapBuilder.put(binding, action);
				}
			}
		}
		return mapBuilder;
	}

	// Direction whose binding is labelled in a key's upper corner.
	public static final String upperDirection(boolean upDown) {
		if (upDown) { return "up"; } else { return "down"; }
	}

	// Merge the edit preset over [map], planting each preset action on upperDirection(upDown) of its key.
	public static final Map withEditPreset(Map map, boolean upDown) {
		Map map2;
		Map presetActions = LetterSwipeBindings.editPresetActions;
		ArrayList preset = new ArrayList(presetActions.size());
		for (Map.Entry entry : (Set<Map.Entry>) presetActions.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// e.g. upDown false makes "z.down" map to undo.
			String bindingKey = key + "." + LetterSwipeBindings.upperDirection(upDown);
			preset.add(new Pair(bindingKey, value));
		}
		if (map.isEmpty()) {
			map2 = MapsKt.toMap(preset);
		} else {
			// The preset is put after copying, so it overwrites any binding in map on the same key
			// and direction.
			LinkedHashMap merged = new LinkedHashMap(map);
			MapsKt.putAll(merged, preset);
			map2 = merged;
		}
		return map2;
	}

}
