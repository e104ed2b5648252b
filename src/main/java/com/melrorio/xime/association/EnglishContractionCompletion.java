/*
 * Holds a fixed set of plain words and a helper that copies a query's capitalisation onto a
 * completion.
 */
package com.melrorio.xime.association;

import java.util.Locale;
import java.util.Set;
import java.util.stream.IntStream;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * 英文缩写补全的辅助方法。
 */
public
abstract class EnglishContractionCompletion {
  public static final Set<String> PLAIN_WORDS = ArraysKt.toSet(new String[]{
    "its",
    "were",
    "well",
    "ill",
    "hell",
    "shell",
    "id",
    "wed",
    "shed",
    "lets",
    "cant",
    "wont"
  });

  /**
   * 按 query 的大小写调整 value：多于一个字符且字母全为大写时整体大写，否则随 query 首字母大写。
   */
  public static
  String cased(String value, String query) {
    if (query.length() > 1
      && IntStream.range(0, query.length())
        .map(query::charAt)
        .filter(Character::isLetter)
        .noneMatch(c -> !Character.isUpperCase(c))) {
      return value.toUpperCase(Locale.ROOT);
    }
    return Character.isUpperCase(StringsKt.first(query)) && !value.isEmpty()
      ? Character.toUpperCase(value.charAt(0)) + value.substring(1)
      : value;
  }
}
