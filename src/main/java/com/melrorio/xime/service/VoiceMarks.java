/*
 * Holds four flags (comma, period, question, trailing) and gives value equality, hashing and a
 * readable string over all four.
 */
package com.melrorio.xime.service;

public final class VoiceMarks {
  public final boolean comma;
  public final boolean period;
  public final boolean question;
  public final boolean trailing;

  public VoiceMarks(boolean comma, boolean period, boolean question, boolean trailing) {
    this.comma = comma;
    this.period = period;
    this.question = question;
    this.trailing = trailing;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VoiceMarks)) return false;
    VoiceMarks marks = (VoiceMarks) o;
    if (comma != marks.comma) return false;
    if (period != marks.period) return false;
    if (question != marks.question) return false;
    return trailing == marks.trailing;
  }

  @Override public int hashCode() {
    // The flags are folded in with multiplier 31 in field order, so equal marks hash equally and
    // swapped flags usually differ.
    int result = Boolean.hashCode(comma);
    result = result * 31 + Boolean.hashCode(period);
    result = result * 31 + Boolean.hashCode(question);
    return result * 31 + Boolean.hashCode(trailing);
  }

  @Override public String toString() {
    return "VoiceMarks(comma=" + comma + ", period=" + period + ", question=" + question
        + ", trailing=" + trailing + ")";
  }
}
