package com.melrorio.xime.ui.theme;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.input.key.Key$$ExternalSyntheticOutline0;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

/**
 * Every surface colour the keyboard paints.
 */
public final class KeyboardPalette {
  /**
   * Each colour is a packed Compose Color long, compared with Color.equals_impl0 and printed with
   * Color.toString_impl.
   */
  public final long background;
  public final long key;
  public final long text;
  public final long accent;
  public final long function;
  public final long functionText;
  public final long enter;
  public final long candidateText;
  public final long selectedText;
  public final long surface;

  /**
   * All ten parameters are longs, so the compiler cannot catch two swapped colours. Keep call-site
   * argument order matching this list.
   */
  public KeyboardPalette(long background, long key, long text, long accent, long function, long functionText, long enter, long candidateText, long selectedText, long surface) {
    this.background = background;
    this.key = key;
    this.text = text;
    this.accent = accent;
    this.function = function;
    this.functionText = functionText;
    this.enter = enter;
    this.candidateText = candidateText;
    this.selectedText = selectedText;
    this.surface = surface;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof KeyboardPalette)) {
      return false;
    }
    KeyboardPalette otherAsKeyboardPalette = (KeyboardPalette) other;
    return Color.equals_impl0(this.background, otherAsKeyboardPalette.background) && Color.equals_impl0(this.key, otherAsKeyboardPalette.key) && Color.equals_impl0(this.text, otherAsKeyboardPalette.text) && Color.equals_impl0(this.accent, otherAsKeyboardPalette.accent) && Color.equals_impl0(this.function, otherAsKeyboardPalette.function) && Color.equals_impl0(this.functionText, otherAsKeyboardPalette.functionText) && Color.equals_impl0(this.enter, otherAsKeyboardPalette.enter) && Color.equals_impl0(this.candidateText, otherAsKeyboardPalette.candidateText) && Color.equals_impl0(this.selectedText, otherAsKeyboardPalette.selectedText) && Color.equals_impl0(this.surface, otherAsKeyboardPalette.surface);
  }

  /**
   * Only five colours have getters. The other fields are read directly as public finals.
   */
  public final long getBackground_0d7_KjU() {
    return background;
  }

  public final long getCandidateText_0d7_KjU() {
    return candidateText;
  }

  public final long getEnter_0d7_KjU() {
    return enter;
  }

  public final long getSelectedText_0d7_KjU() {
    return selectedText;
  }

  public final long getSurface_0d7_KjU() {
    return surface;
  }

  @Override
  public final int hashCode() {
    // Fields fold in declaration order with multiplier 31, ending with surface. A new field must
    // be added here, in equals, and in toString.
    int result2 = Long.hashCode(this.background) * 31;
    long value = this.key;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.text;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.accent;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.function;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.functionText;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.enter;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    value = this.candidateText;
    result2 = MapInfo$$ExternalSyntheticOutline0.m(result2, 31, value);
    return Long.hashCode(this.surface) + MapInfo$$ExternalSyntheticOutline0.m(result2, 31, this.selectedText);
  }

  @Override
  public final String toString() {
    // Each colour is formatted through Color.toString_impl, so the output shows components instead
    // of the packed long.
    String str = Color.toString_impl(this.background);
    String str2 = Color.toString_impl(this.key);
    String str3 = Color.toString_impl(this.text);
    String str4 = Color.toString_impl(this.accent);
    String str5 = Color.toString_impl(this.function);
    String str6 = Color.toString_impl(this.functionText);
    String str7 = Color.toString_impl(this.enter);
    String str8 = Color.toString_impl(this.candidateText);
    String str9 = Color.toString_impl(this.selectedText);
    String str10 = Color.toString_impl(this.surface);
    // Each label in the chain names the value that follows it. A new field needs its own label and
    // value in this sequence.
    StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m("KeyboardPalette(background=", str, ", key=", str2, ", text=");
    Key$$ExternalSyntheticOutline0.m(builder, str3, ", accent=", str4, ", function=");
    Key$$ExternalSyntheticOutline0.m(builder, str5, ", functionText=", str6, ", enter=");
    Key$$ExternalSyntheticOutline0.m(builder, str7, ", candidateText=", str8, ", selectedText=");
    return CachePolicy$EnumUnboxingLocalUtility.m(builder, str9, ", surface=", str10, ")");
  }
}
