package com.melrorio.xime.settings;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

public abstract class SchemaManagerKt {

	public static final Set PUNCTUATION_WIDTH_SWITCH_NAMES = ArraysKt.toSet(new String[]{"full_shape", "half_shape", "ascii_punct"});

	// True when the switch itself or any of its options is a punctuation-width switch name.
	public static final boolean isPunctuationWidthSwitch(SchemaSwitch is){
		// A matching switch name returns true at once. Otherwise any matching option does, and
		// empty options give false.
		if (!PUNCTUATION_WIDTH_SWITCH_NAMES.contains(is.getName())) {
			List options = is.getOptions();
			if (!options.isEmpty()) {
				for (Object option : options) {
					if (SchemaManagerKt.PUNCTUATION_WIDTH_SWITCH_NAMES.contains((String) option)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

}
