package com.melrorio.xime.glide;

import java.util.Map;

/** 一次滑行笔画的快照：布局名、键位表，以及按时间顺序的落点坐标与时间戳。 */
public final class GlideSampleRecorder$Stroke {
  public final String layout;
  public final Map keys;
  public final float[] xs;
  public final float[] ys;
  public final long[] ts;

  /**
   * xs, ys and ts are parallel: index i is one sample's x, y and time. The arrays are stored
   * without copying.
   */
  public GlideSampleRecorder$Stroke(
      String layout,
      Map keys,
      float[] xs,
      float[] ys,
      long[] ts) {
    this.layout = layout;
    this.keys = keys;
    this.xs = xs;
    this.ys = ys;
    this.ts = ts;
  }
}
