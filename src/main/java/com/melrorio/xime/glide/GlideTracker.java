/*
 * Decides whether one touch on the letter keys becomes a glide. The constructor takes median key
 * sizes, seeds the bounding box and point lists at the touch-down spot, and abandons touches that
 * start off every key. Each move call records a point through add, which grows the box and the
 * ordered set of keys passed over. move returns true at most once, on the call that first claims
 * the glide.
 */
package com.melrorio.xime.glide;

import com.melrorio.xime.keyboard.LetterKeyRect;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/** 跟踪一次触摸，判断它是否构成滑行输入。 */
public final class GlideTracker {

  public final Map<Character, LetterKeyRect> keys;
  public final float touchSlop;
  public final long downTime;
  public final long holdMs;
  public final float keyWidth;
  public final float keyHeight;

  public final float startX;
  public final float startY;
  public final ArrayList<Float> pointsX;
  public final ArrayList<Float> pointsY;
  public final ArrayList<Long> pointsT;
  public final LinkedHashSet<Character> visited;

  public float minX;
  public float maxX;
  public float minY;
  public float maxY;

  /**
   * moved and claimed only go from false to true; once abandoned is set, move returns false for
   * good.
   */
  public boolean moved;
  public boolean abandoned;
  public boolean claimed;

  public GlideTracker(
      Map<Character, LetterKeyRect> keys,
      float touchSlop,
      float startX,
      float startY,
      long downTime,
      long holdMs) {
    this.keys = keys;
    this.touchSlop = touchSlop;
    this.downTime = downTime;
    this.holdMs = holdMs;
    // 键宽、键高取所有字母键的中位数，无键时为 1
    ArrayList<Float> widths = new ArrayList<>(keys.size());
    for (LetterKeyRect rect : keys.values()) {
      widths.add(rect.width);
    }
    List<Float> sortedWidths = CollectionsKt.sorted(widths);
    // The median uses the upper middle index: widths 40, 50, 60, 70 give index 2, so 60. An empty
    // map gives 1, keeping the divisions in move finite.
    keyWidth = sortedWidths.isEmpty() ? 1.0F : sortedWidths.get(sortedWidths.size() / 2);
    ArrayList<Float> heights = new ArrayList<>(keys.size());
    for (LetterKeyRect rect : keys.values()) {
      heights.add(rect.height);
    }
    List<Float> sortedHeights = CollectionsKt.sorted(heights);
    keyHeight = sortedHeights.isEmpty() ? 1.0F : sortedHeights.get(sortedHeights.size() / 2);
    this.startX = startX;
    this.startY = startY;
    minX = startX;
    maxX = startX;
    minY = startY;
    maxY = startY;
    visited = new LinkedHashSet<>();
    pointsX = new ArrayList<>();
    pointsY = new ArrayList<>();
    pointsT = new ArrayList<>();
    // 起点不在任何字母键上时不作滑行处理
    abandoned = keyAt(startX, startY) == null;
    // When the touch starts on a key, that key becomes the first entry of visited.
    add(startX, startY, this.downTime);
  }

  public final void add(float x, float y, long time) {
    pointsX.add(x);
    pointsY.add(y);
    pointsT.add(time);
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
    minY = Math.min(minY, y);
    maxY = Math.max(maxY, y);
    Character key = keyAt(x, y);
    if (key != null) {
      visited.add(key);
    }
  }

  public final Character keyAt(float x, float y) {
    for (Map.Entry<Character, LetterKeyRect> entry : keys.entrySet()) {
      LetterKeyRect rect = entry.getValue();
      // Rectangles are half-open, so a point on a shared edge belongs to the right or lower key.
      // If rectangles overlap, the first entry in map iteration order wins.
      if (x >= rect.x && x < rect.x + rect.width && y >= rect.y && y < rect.y + rect.height) {
        return entry.getKey();
      }
    }
    return null;
  }

  /** 记录一个移动点；返回本次是否刚刚认定为滑行。 */
  public final boolean move(long time, long now, float x, float y) {
    if (abandoned) {
      return false;
    }
    if (!moved) {
      if (Math.abs(x - startX) > touchSlop || Math.abs(y - startY) > touchSlop) {
        moved = true;
        // 长按后才开始移动的触摸不作滑行
        if (now - downTime > holdMs && !claimed) {
          abandoned = true;
          return false;
        }
      }
    }
    add(x, y, time);
    if (claimed) {
      return false;
    }
    // 包围盒尺寸按键宽/高归一化，使阈值在不同设备尺寸下含义一致
    float spanX = (maxX - minX) / keyWidth;
    float spanY = (maxY - minY) / keyHeight;
    // Example: keys 100 wide and 150 tall with a 60 by 90 box give spans 0.6 and 0.6. The hypot is
    // about 0.85, so with two visited keys the glide is claimed.
    claimed = moved && visited.size() >= 2 && (float) Math.hypot(spanX, spanY) >= 0.75F;
    return claimed;
  }
}
