/*
 * Pairs a language with a native language and compares them by value. Equality compares each
 * InputLanguage with ==, by identity.
 */
package com.melrorio.xime.service;

import com.melrorio.xime.settings.InputLanguage;

public final class VoiceKeyboardLanguages {
  public final InputLanguage language;
  public final InputLanguage nativeLanguage;

  public VoiceKeyboardLanguages(InputLanguage language, InputLanguage nativeLanguage) {
    this.language = language;
    this.nativeLanguage = nativeLanguage;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VoiceKeyboardLanguages)) return false;
    VoiceKeyboardLanguages languages = (VoiceKeyboardLanguages) o;
    if (language != languages.language) return false;
    return nativeLanguage == languages.nativeLanguage;
  }

  @Override public int hashCode() {
    // Both languages must be non-null, since their hashCode is called here.
    return language.hashCode() * 31 + nativeLanguage.hashCode();
  }

  @Override public String toString() {
    return "VoiceKeyboardLanguages(language=" + language + ", nativeLanguage=" + nativeLanguage + ")";
  }
}
