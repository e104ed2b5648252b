/*
 * Holds an association table read from tab-separated text, with contexts sorted and each context
 * one row. A row's candidate words share one flat char buffer, with parallel start offsets and
 * scores. Row r's candidates are indices rowStart[r] up to rowStart[r + 1], and candidate i's text
 * runs from textStart[i] up to textStart[i + 1]. Both arrays carry one extra end entry, so the
 * last row and word need no special case, while rowMask and rowNextWordShare hold one value per
 * row.
 */
package com.melrorio.xime.association;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 基础联想模型：上下文、行索引、平铺文本缓冲区和分数表。
 */
public
final
class BaseAssociationModel {
  public final String[] contexts;

  public final int[] rowStart;

  public final int[] rowMask;

  public final float[] rowNextWordShare;

  /**
   * 按顺序拼接的候选文本，多个候选共用同一个缓冲区，通过 textStart 定位。
   */
  public final char[] text;

  public final int[] textStart;

  public final float[] scores;

  public
  BaseAssociationModel(
    String[] contexts,
    int[] rowStart,
    int[] rowMask,
    float[] rowNextWordShare,
    char[] text,
    int[] textStart,
    float[] scores
  ) {
    this.contexts = contexts;
    this.rowStart = rowStart;
    this.rowMask = rowMask;
    this.rowNextWordShare = rowNextWordShare;
    this.text = text;
    this.textStart = textStart;
    this.scores = scores;
  }

  /**
   * Reads the model from lines "context TAB next-word share TAB word SPACE score TAB ...", the
   * words of a context best first; a word that [wordCompletions] lists for its context is marked
   * as a word completion (one bit per place, the first 32 places).
   */
  public static BaseAssociationModel readWithWordCompletions(Reader reader, Map<String, ? extends Set<String>> wordCompletions)
      throws IOException {
    TreeMap<String, String[]> rows = new TreeMap<>();
    BufferedReader lines = new BufferedReader(reader);
    for (String line; (line = lines.readLine()) != null; ) {
      String[] cols = line.split("\t");
      // Lines with fewer than two columns or an empty context are dropped. A repeated context
      // keeps its last line, and the TreeMap puts rows in the same sorted order as contexts.
      if (cols.length >= 2 && !cols[0].isEmpty()) rows.put(cols[0], cols);
    }
    int n = rows.size();
    String[] contexts = rows.keySet().toArray(new String[0]);
    int[] rowStart = new int[n + 1];
    int[] rowMask = new int[n];
    float[] share = new float[n];
    StringBuilder text = new StringBuilder();
    ArrayList<Integer> textStart = new ArrayList<>();
    ArrayList<Float> scores = new ArrayList<>();
    int row = 0;
    for (String[] cols : rows.values()) {
      rowStart[row] = scores.size();
      share[row] = Float.parseFloat(cols[1]);
      Set<String> completions = wordCompletions.get(cols[0]);
      for (int i = 2; i < cols.length; i++) {
        int space = cols[i].lastIndexOf(' ');
        // An entry with no space, or only a leading one, is skipped and takes no place, so the
        // words after it move up one place.
        if (space <= 0) continue;
        String word = cols[i].substring(0, space);
        int place = scores.size() - rowStart[row];
        // Example: context ab with entries foo 2.0 then bar 1.5 and completions {bar} gives bar
        // place 1, so the row's mask becomes 1 << 1 = 2.
        if (completions != null && place < 32 && completions.contains(word)) rowMask[row] |= 1 << place;
        textStart.add(text.length());
        text.append(word);
        scores.add(Float.parseFloat(cols[i].substring(space + 1)));
      }
      row++;
    }
    rowStart[n] = scores.size();
    int[] starts = new int[textStart.size() + 1];
    float[] scoreArray = new float[scores.size()];
    for (int i = 0; i < scoreArray.length; i++) {
      starts[i] = textStart.get(i);
      scoreArray[i] = scores.get(i);
    }
    starts[scoreArray.length] = text.length();
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    return new BaseAssociationModel(contexts, rowStart, rowMask, share, chars, starts, scoreArray);
  }
}
