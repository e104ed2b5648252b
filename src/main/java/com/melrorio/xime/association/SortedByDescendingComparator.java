/*
 * Orders items for a descending sort in one of two modes chosen by classId, reading list
 * differently in each.
 */
package com.melrorio.xime.association;

import com.melrorio.xime.settings.SchemaMeta;

import java.util.Comparator;
import java.util.List;

/**
 * 按 classId 区分的降序比较：0 按候选索引对应的分数，其余按方案是否在列表中。
 */
public
final
class SortedByDescendingComparator implements Comparator<Object> {
  public final int classId;

  public final List<? extends Object> list;

  public
  SortedByDescendingComparator(int classId, List<? extends Object> list) {
    this.classId = classId;
    this.list = list;
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public
  final int compare(Object a, Object b) {
    switch (classId) {
      case 0: {
        List<AssociationCandidate> c0 = (List<AssociationCandidate>) list;
        float ra = c0.get(((Number) a).intValue()).getScore();
        float rb = c0.get(((Number) b).intValue()).getScore();
        // Comparing rb to ra puts higher scores first. Here a and b are indices into list, so an
        // out-of-range index throws.
        return Float.valueOf(rb).compareTo(ra);
      }
      default: {
        List<String> enabled = (List<String>) list;
        SchemaMeta left = ((SchemaMeta) a);
        SchemaMeta right = ((SchemaMeta) b);
        // Comparing right's membership to left's puts enabled schemas before the others. Two
        // schemas that are both enabled, or both not, compare equal.
        return Boolean.valueOf(enabled.contains(right.getSchemaId()))
          .compareTo(enabled.contains(left.getSchemaId()));
      }
    }
  }
}
