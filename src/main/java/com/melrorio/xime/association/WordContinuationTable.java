/*
 * Builds a compact lookup from a context string to its ranked continuation words, read from
 * tab-separated lines. Contexts are stored sorted and concatenated in contextText, with
 * contextStart marking where each one begins. rowStart gives each context's range of candidates,
 * whose characters sit in text at textStart and whose scores are in scores. Every start array has
 * one extra end entry, so item i spans start[i] to start[i + 1].
 */
package com.melrorio.xime.association;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 词语续接表：紧凑保存“前文词 -> 可续词”关系。
 */
public
final
class WordContinuationTable {
  /**
   * 前文字符的平铺缓冲区
   */
  public final char[] contextText;

  /**
   * 前文字符片段的起点索引
   */
  public final int[] contextStart;

  /**
   * 从前文到候选词条的行起点索引
   */
  public final int[] rowStart;

  /**
   * 候选词的平铺字符缓冲区
   */
  public final char[] text;

  /**
   * 候选词在 text 中的起点索引
   */
  public final int[] textStart;

  /**
   * 候选词分数
   */
  public final float[] scores;

  public
  WordContinuationTable(
    char[] contextText,
    int[] contextStart,
    int[] rowStart,
    char[] text,
    int[] textStart,
    float[] scores
  ) {
    this.contextText = contextText;
    this.contextStart = contextStart;
    this.rowStart = rowStart;
    this.text = text;
    this.textStart = textStart;
    this.scores = scores;
  }

  /** Reads the table from lines "context TAB word SPACE score TAB ...", the words best first. */
  public static WordContinuationTable read(Reader reader) throws IOException {
    TreeMap<String, String[]> rows = new TreeMap<>();
    BufferedReader lines = new BufferedReader(reader);
    for (String line; (line = lines.readLine()) != null; ) {
      String[] cols = line.split("\t");
      // Lines without a word column or with an empty context are dropped, and a repeated context
      // keeps its last line.
      if (cols.length >= 2 && !cols[0].isEmpty()) rows.put(cols[0], cols);
    }
    StringBuilder contextText = new StringBuilder();
    int[] contextStart = new int[rows.size() + 1];
    int[] rowStart = new int[rows.size() + 1];
    StringBuilder text = new StringBuilder();
    ArrayList<Integer> textStart = new ArrayList<>();
    ArrayList<Float> scores = new ArrayList<>();
    int row = 0;
    for (String[] cols : rows.values()) {
      contextStart[row] = contextText.length();
      contextText.append(cols[0]);
      rowStart[row] = scores.size();
      for (int i = 1; i < cols.length; i++) {
        int space = cols[i].lastIndexOf(' ');
        // An entry with no space, or only a leading one, is skipped. The text before the last
        // space is the word, so a word may itself contain spaces.
        if (space <= 0) continue;
        textStart.add(text.length());
        text.append(cols[i], 0, space);
        scores.add(Float.parseFloat(cols[i].substring(space + 1)));
      }
      row++;
    }
    // Example: contexts a and bc, with one and two words, give contextStart [0, 1, 3] and rowStart
    // [0, 1, 3].
    contextStart[row] = contextText.length();
    rowStart[row] = scores.size();
    int[] starts = new int[textStart.size() + 1];
    float[] scoreArray = new float[scores.size()];
    for (int i = 0; i < scoreArray.length; i++) {
      starts[i] = textStart.get(i);
      scoreArray[i] = scores.get(i);
    }
    starts[scoreArray.length] = text.length();
    return new WordContinuationTable(contextText.toString().toCharArray(), contextStart, rowStart,
        text.toString().toCharArray(), starts, scoreArray);
  }
}
