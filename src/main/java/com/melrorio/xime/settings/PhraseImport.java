package com.melrorio.xime.settings;

import kotlin.text.Regex;

/**
 * e.g. "xi'an" and "ni hao" fit codePattern; "'a" and "Ni" do not.
 */
public abstract class PhraseImport {

	// Valid phrase code: a lowercase letter followed by lowercase letters, apostrophes or spaces.
	public static final Regex codePattern = new Regex("[a-z][a-z' ]*");
}
