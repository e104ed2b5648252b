package com.melrorio.xime.association;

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
    // Arrays are kept by reference, with no copy and no length check. Keeping them consistent with
    // each other is left to the caller.
    this.contextText = contextText;
    this.contextStart = contextStart;
    this.rowStart = rowStart;
    this.text = text;
    this.textStart = textStart;
    this.scores = scores;
  }
}
