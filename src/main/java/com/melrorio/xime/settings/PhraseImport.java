package com.melrorio.xime.settings;

import kotlin.text.Regex;

/**
 * e.g. "xi'an" and "ni hao" fit codePattern; "'a" and "Ni" do not.
 */
public abstract class PhraseImport {

	// Valid phrase code: a lowercase letter followed by lowercase letters, apostrophes or spaces.
	public static final Regex codePattern = new Regex("[a-z][a-z' ]*");

	// Shown when a phrase's code does not fit codePattern.
	public static final String codeMessage = "编码只能用小写字母、撇号（'）和空格，并以字母开头";
}
