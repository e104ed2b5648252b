/*
 * Holds the chosen double pinyin scheme that Chinese glide input encodes against.
 */
package com.melrorio.xime.glide;

import com.melrorio.xime.settings.DoublePinyinScheme;

import kotlin.text.Regex;

/** 中文滑行输入的编码，基于所选双拼方案。 */
public final class ChineseGlideEncoding {

  public final DoublePinyinScheme doublePinyin;

  static {
    Regex regex = DoublePinyinScheme.Companion.getID_PATTERN();
  }

  public ChineseGlideEncoding(DoublePinyinScheme doublePinyin) {
    this.doublePinyin = doublePinyin;
  }
}
