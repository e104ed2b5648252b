/*
 * Static lookup tables for emoji skin tones: five contiguous modifier code points, sorted
 * non-overlapping inclusive ranges of base code points, and a set of bases that default to text
 * presentation. Every entry in TEXT_DEFAULT also lies inside one of the BASE_RANGES, for example
 * 0x270C inside 0x270A to 0x270D. Kotlin IntRange is closed at both ends, so a single code point
 * is written as a range from x to x.
 */
package com.melrorio.xime.data;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntRange;

/**
 * Abstract with only static fields and no methods, so it is never instantiated and the tables are
 * read directly. TEXT_DEFAULT is a raw Set of boxed Integer, so lookups must pass an Integer code
 * point; a Long or Character key will not match.
 */
public abstract class EmojiSkinTone {

  /** Fitzpatrick 肤色修饰符 U+1F3FB–U+1F3FF。 */
  public static final int[] MODIFIERS = {
    0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF,
  };

  /** 可接受肤色修饰符的基座码位区间。 */
  public static final IntRange[] BASE_RANGES = {
    new IntRange(0x261D, 0x261D),
    new IntRange(0x26F9, 0x26F9),
    new IntRange(0x270A, 0x270D),
    new IntRange(0x1F385, 0x1F385),
    new IntRange(0x1F3C2, 0x1F3C4),
    new IntRange(0x1F3C7, 0x1F3C7),
    new IntRange(0x1F3CA, 0x1F3CC),
    new IntRange(0x1F442, 0x1F443),
    new IntRange(0x1F446, 0x1F450),
    new IntRange(0x1F466, 0x1F469),
    new IntRange(0x1F46B, 0x1F46E),
    new IntRange(0x1F470, 0x1F478),
    new IntRange(0x1F47C, 0x1F47C),
    new IntRange(0x1F481, 0x1F483),
    new IntRange(0x1F485, 0x1F487),
    new IntRange(0x1F48F, 0x1F48F),
    new IntRange(0x1F491, 0x1F491),
    new IntRange(0x1F4AA, 0x1F4AA),
    new IntRange(0x1F574, 0x1F575),
    new IntRange(0x1F57A, 0x1F57A),
    new IntRange(0x1F590, 0x1F590),
    new IntRange(0x1F595, 0x1F596),
    new IntRange(0x1F645, 0x1F647),
    new IntRange(0x1F64B, 0x1F64F),
    new IntRange(0x1F6A3, 0x1F6A3),
    new IntRange(0x1F6B4, 0x1F6B6),
    new IntRange(0x1F6C0, 0x1F6C0),
    new IntRange(0x1F6CC, 0x1F6CC),
    new IntRange(0x1F90C, 0x1F90C),
    new IntRange(0x1F90F, 0x1F90F),
    new IntRange(0x1F918, 0x1F91F),
    new IntRange(0x1F926, 0x1F926),
    new IntRange(0x1F930, 0x1F939),
    new IntRange(0x1F93D, 0x1F93E),
    new IntRange(0x1F977, 0x1F977),
    new IntRange(0x1F9B5, 0x1F9B6),
    new IntRange(0x1F9B8, 0x1F9B9),
    new IntRange(0x1F9BB, 0x1F9BB),
    new IntRange(0x1F9CD, 0x1F9CF),
    new IntRange(0x1F9D1, 0x1F9DD),
    new IntRange(0x1FAC3, 0x1FAC5),
    new IntRange(0x1FAF0, 0x1FAF8),
  };

  /** 默认以文本形式呈现的基座码位。 */
  public static final Set TEXT_DEFAULT =
      ArraysKt.toSet(
          new Integer[] {
            0x261D, 0x26F9, 0x270C, 0x270D, 0x1F3CB, 0x1F3CC, 0x1F574, 0x1F575, 0x1F590,
          });
}
