/*
 * Indexes a word list by a folded key, which is lower case with Vietnamese marks removed, so
 * lookups can ignore case and marks. The constructor folds every word and sorts word indices by
 * folded key, then by the word itself. It keeps the sorted indices in byKey and their keys, in the
 * same order, in keys.
 */
package com.melrorio.xime.association;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 词典索引：按折叠后的键对词条排序。
 */
public
final
class WordLexicon {
  /**
   * 越南语带调字母到基础字母的映射。
   */
  public static final Map<Character, Character> VIETNAMESE_BASE;

  static {
    HashMap<Character, Character> builder = new HashMap<>();
    String accented = "\u00e1\u00e0\u1ea3\u00e3\u1ea1\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u00ed\u00ec\u1ec9\u0129\u1ecb\u00f3\u00f2\u1ecf\u00f5\u1ecd\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u00fa\u00f9\u1ee7\u0169\u1ee5\u1ee9\u1eeb\u1eed\u1eef\u1ef1\u00fd\u1ef3\u1ef7\u1ef9\u1ef5\u0103\u00e2\u00ea\u00f4\u01a1\u01b0\u0111";
    for (int index = 0; index < accented.length(); index++) {
      char source = accented.charAt(index);
      // NFD splits each accented letter into its base letter followed by combining marks, so
      // charAt(0) is the base letter. The letter đ has no decomposition, so it is mapped to d by
      // hand.
      char base = source == 'đ'
        ? 'd'
        : Normalizer.normalize(String.valueOf(source), Normalizer.Form.NFD).charAt(0);
      builder.put(source, base);
    }
    VIETNAMESE_BASE = Collections.unmodifiableMap(builder);
  }

  /** The key a word is found by: lower case, with Vietnamese letters as their base letters. */
  public static String fold(String word) {
    String lower = word.toLowerCase(Locale.ROOT);
    StringBuilder out = new StringBuilder(lower.length());
    for (int index = 0; index < lower.length(); index++) {
      // Folding works on the lower-cased text, so upper-case accented letters reach the map in
      // their lower-case form.
      Character base = VIETNAMESE_BASE.get(lower.charAt(index));
      out.append(base != null ? base.charValue() : lower.charAt(index));
    }
    return out.toString();
  }

  public final List<String> words;

  /**
   * 与 byKey 顺序对应的折叠键。
   */
  public final String[] keys;

  /**
   * 按折叠键排序后的词条索引。
   */
  public final int[] byKey;

  public
  WordLexicon(List<String> words) {
    this.words = words;
    int count = words.size();
    var folded = new String[count];
    for (int index = 0; index < folded.length; index++) {
      folded[index] = fold(words.get(index));
    }
    Integer[] order = new Integer[count];
    for (int index = 0; index < count; index++) order[index] = index;
    // Ties on the folded key fall back to the word itself, so distinct words get the same order
    // whatever order they arrive in.
    Arrays.sort(order, Comparator.<Integer, String>comparing(index -> folded[index]).thenComparing(index -> words.get(index)));
    byKey = new int[count];
    for (int index = 0; index < count; index++) byKey[index] = order[index];
    keys = new String[byKey.length];
    for (int index = 0; index < keys.length; index++) {
      keys[index] = folded[byKey[index]];
    }
  }
}
