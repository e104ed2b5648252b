package com.melrorio.xime.association;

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
    // Keeps every array by reference. Nothing is copied and the lengths are not checked against
    // each other, so later writes by the owner show through here.
    this.contexts = contexts;
    this.rowStart = rowStart;
    this.rowMask = rowMask;
    this.rowNextWordShare = rowNextWordShare;
    this.text = text;
    this.textStart = textStart;
    this.scores = scores;
  }
}
