/*
 * Holds shared regexes and a character test for voice text. dictatedPunctuation matches one of
 * five listed words with spaces around it; dictatedWithMarks also absorbs nearby full-width marks
 * and whitespace; trailingMarks matches a run of marks or whitespace at the end; spacing matches
 * two or more spaces.
 */
package com.melrorio.xime.service;

import kotlin.text.Regex;

public abstract class VoiceTextNormalizerKt {
  public static final Regex dictatedPunctuation = new Regex(" *(逗号|句号|问号|感叹号|叹号) *");
  public static final Regex dictatedWithMarks =
      new Regex("[，。？！、；：]*\\s*(逗号|句号|问号|感叹号|叹号)\\s*[，。？！、；：]*");
  public static final Regex trailingMarks = new Regex("[，。？！、；：,.;:?!\\s]+$");
  public static final Regex spacing = new Regex(" {2,}");

  /** True for CJK punctuation, kana, ideographs, compatibility ideographs and full-width forms. */
  public static boolean isCjkText(char c) {
    return '\u3000' <= c && c < '\u3100' || '\u3400' <= c && c < '\u4dc0' || '\u4e00' <= c && c < '\ua000'
        || '\uf900' <= c && c < '\ufb00' || '\uff00' <= c && c < '\ufff0';
  }
}
