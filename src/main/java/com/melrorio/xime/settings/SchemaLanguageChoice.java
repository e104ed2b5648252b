package com.melrorio.xime.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.collections.CollectionsKt;

public abstract class SchemaLanguageChoice {

	/**
	 * Volatile, so a set stored by one thread is seen by other threads reading the field.
	 */
	public static volatile Set rimeAssetSchemaIdsCache;

	// Markers of a Japanese schema, by id and by display name.
	public static final Regex JAPANESE_ID = new Regex("jap|jp|nihon|roma|kana|mozc|azoo", RegexOption.IGNORE_CASE);

	public static final List JAPANESE_NAMES = CollectionsKt.listOf(new String[]{"日语", "日文", "日本", "和文"});

	// Supported languages other than English that don't type letters directly.
	public static ArrayList getChoices() {
		Iterable supported = InputLanguage.supported;
		ArrayList list = new ArrayList();
		for (Object o : supported) {
			InputLanguage language = (InputLanguage) o;
			// English is excluded, and so is any language that types letters directly.
			if (language != InputLanguage.ENGLISH && !language.getTypesLettersDirectly()) {
				list.add(language);
			}
		}
		return list;
	}
}
