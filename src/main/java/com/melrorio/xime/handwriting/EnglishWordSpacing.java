/*
 * Splits each batch of handwriting strokes into word groups by horizontal gaps and decides whether
 * the batch starts a new word after the previous one. Each call measures the batch's bounding box,
 * adds its stroke heights to a running list, raises lineHeight, and derives the gap threshold from
 * it. It then updates previous, so each result depends on earlier calls through the shared
 * lineHeight, previous and strokeHeights. A batch with no points leaves all three unchanged.
 */
package com.melrorio.xime.handwriting;



import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

/**
 * 英文手写的词间距判定。只做词边界识别，不拆笔画、不判字。
 * <p>
 * 每次传入一组笔画（第一维是第几笔，第二维是该笔的 (x,y) 点），
 * 按笔画水平间距是否达到 0.22 × 行高 分成若干词组，
 * 并判断本组是否与上一组隔开而开始新词。
 * 行高取历史最大值，候选为本组外包盒高度与 1.6 × 笔高（第 90 百分位）。
 */
public final class EnglishWordSpacing {
    /**
     * Starts at 0 and only grows, because each call keeps the maximum of the old value and this
     * batch's estimate.
     */
    public float lineHeight;
    /**
     * Box of the word currently being written; null until the first batch that has points.
     */
    public EnglishWordSpacing$Box previous;
    /**
     * Heights of every nonempty stroke passed to next, across all calls.
     */
    public final ArrayList<Float> strokeHeights = new ArrayList<>();

    public final EnglishWordSpacing$Chunk next(final ArrayList<List<Pair<Float, Float>>> segs) {
        final List flat = CollectionsKt.flatten(segs);
        final EnglishWordSpacing$Box box;
        // No points at all, whether segs is empty or all of its strokes are: returns an empty
        // chunk with startsWord false before any state is touched.
        if (flat.isEmpty()) {
            box = null;
        } else {
            Iterator it = flat.iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            float minX = ((Number)((Pair)it.next()).getFirst()).floatValue();
            while (it.hasNext()) {
                minX = Math.min(minX, ((Number)((Pair)it.next()).getFirst()).floatValue());
            }
            final Iterator it2 = flat.iterator();
            if (!it2.hasNext()) {
                throw new NoSuchElementException();
            }
            float maxX = ((Number)((Pair)it2.next()).getFirst()).floatValue();
            while (it2.hasNext()) {
                maxX = Math.max(maxX, ((Number)((Pair)it2.next()).getFirst()).floatValue());
            }
            final Iterator it3 = flat.iterator();
            if (!it3.hasNext()) {
                throw new NoSuchElementException();
            }
            float minY = ((Number)((Pair)it3.next()).getSecond()).floatValue();
            while (it3.hasNext()) {
                minY = Math.min(minY, ((Number)((Pair)it3.next()).getSecond()).floatValue());
            }
            Iterator it4 = flat.iterator();
            if (!it4.hasNext()) {
                throw new NoSuchElementException();
            }
            float maxY = ((Number)((Pair)it4.next()).getSecond()).floatValue();
            while (it4.hasNext()) {
                maxY = Math.max(maxY, ((Number)((Pair)it4.next()).getSecond()).floatValue());
            }
            box = new EnglishWordSpacing$Box(minX, maxX, minY, maxY);
        }
        if (box == null) {
            return new EnglishWordSpacing$Chunk(CollectionsKt.emptyList(), false);
        }
        final float left = box.left;
        final float right = box.right;
        final float top = box.top;
        final float bottom = box.bottom;
        final Iterator it5 = segs.iterator();
        while (true) {
            if (!it5.hasNext()) {
                break;
            }
            final List seg = (List)it5.next();
            if (!seg.isEmpty()) {
                Iterator it6 = seg.iterator();
                if (!it6.hasNext()) {
                    throw new NoSuchElementException();
                }
                float maxsY = ((Number)((Pair)it6.next()).getSecond()).floatValue();
                while (it6.hasNext()) {
                    maxsY = Math.max(maxsY, ((Number)((Pair)it6.next()).getSecond()).floatValue());
                }
                Iterator it7 = seg.iterator();
                if (!it7.hasNext()) {
                    throw new NoSuchElementException();
                }
                float minsY = ((Number)((Pair)it7.next()).getSecond()).floatValue();
                while (it7.hasNext()) {
                    minsY = Math.min(minsY, ((Number)((Pair)it7.next()).getSecond()).floatValue());
                }
                // Empty strokes are skipped. Because box is nonnull, at least one stroke has
                // points, so the list sorted below is never empty.
                this.strokeHeights.add(Float.valueOf(maxsY - minsY));
            }
        }
        List sortedH = CollectionsKt.sorted(this.strokeHeights);
        // Takes the 90th percentile at index (int)((n-1)*0.9); for example, 5 heights give index
        // 3, the fourth smallest.
        final float maxH = ((Number)sortedH.get((int)((sortedH.size() - 1) * 0.9))).floatValue();
        // Example: a box height of 40 and a percentile height of 30 give candidates 40 and 48.
        // With an older lineHeight of 45, the new value is 48 and the threshold is 48*0.22 =
        // 10.56.
        this.lineHeight = Math.max(this.lineHeight, Math.max(bottom - top, maxH * 1.6f));
        final float gapThreshold = this.lineHeight * 0.22f;
        final EnglishWordSpacing$Box prev = this.previous;
        // A new word starts when the batch begins at least the threshold right of the previous
        // word's right edge, or ends at or left of its left edge. The first batch ever is never
        // marked as a new word.
        final boolean startsWord = prev != null && (left - prev.right >= gapThreshold || right <= prev.left);
        final EnglishWordSpacing$Box merged;
        // A new word or a first batch replaces previous. Otherwise the batch's box is merged into
        // the current word, so later gaps are measured from the word's full extent.
        if (prev == null || startsWord) {
            merged = box;
        } else {
            merged = new EnglishWordSpacing$Box(Math.min(prev.left, left), Math.max(prev.right, right), Math.min(prev.top, top), Math.max(prev.bottom, bottom));
        }
        this.previous = merged;
        List nonEmpty = new ArrayList();
        // Keeps the original indices of nonempty strokes, so the groups name positions in segs
        // rather than in a filtered list.
        final Iterator it8 = CollectionsKt.getIndices(segs).iterator();
        while (it8.hasNext()) {
            final Object element = it8.next();
            if (!((Collection)segs.get(((Number)element).intValue())).isEmpty()) {
                nonEmpty.add(element);
            }
        }
        final ArrayList items = new ArrayList(nonEmpty.size());
        final Iterator it10 = nonEmpty.iterator();
        while (it10.hasNext()) {
            final int idx = ((Number)it10.next()).intValue();
            List stroke = (List)segs.get(idx);
            Iterator it11 = stroke.iterator();
            if (!it11.hasNext()) {
                throw new NoSuchElementException();
            }
            float minsX = ((Number)((Pair)it11.next()).getFirst()).floatValue();
            while (it11.hasNext()) {
                minsX = Math.min(minsX, ((Number)((Pair)it11.next()).getFirst()).floatValue());
            }
            Iterator it12 = stroke.iterator();
            if (!it12.hasNext()) {
                throw new NoSuchElementException();
            }
            float maxsX = ((Number)((Pair)it12.next()).getFirst()).floatValue();
            while (it12.hasNext()) {
                maxsX = Math.max(maxsX, ((Number)((Pair)it12.next()).getFirst()).floatValue());
            }
            items.add(new Triple(Float.valueOf(minsX), Float.valueOf(maxsX), Integer.valueOf(idx)));
        }
        // Strokes are sorted by left edge; sortedWith is stable, so strokes with the same left
        // edge keep their index order.
        final List positioned = CollectionsKt.sortedWith(items, (a, b) -> Float.compare(((Number) ((Triple) a).getFirst()).floatValue(), ((Number) ((Triple) b).getFirst()).floatValue()));
        List groups;
        if (positioned.isEmpty()) {
            groups = CollectionsKt.emptyList();
        } else {
            final ArrayList raw = (ArrayList) CollectionsKt.mutableListOf(new List[]{CollectionsKt.mutableListOf(new Integer[]{(Integer)((Triple)positioned.get(0)).getThird()})});
            // end tracks the rightmost edge of all strokes placed so far, not just the last one,
            // so a short stroke inside a longer one cannot open a gap.
            float end = ((Number)((Triple)positioned.get(0)).getSecond()).floatValue();
            final Iterator it13 = CollectionsKt.drop(positioned, 1).iterator();
            while (it13.hasNext()) {
                final Triple item = (Triple)it13.next();
                final float start = ((Number)item.getFirst()).floatValue();
                final float start2 = ((Number)item.getSecond()).floatValue();
                final int i = ((Number)item.getThird()).intValue();
                // 起笔距已有笔画最右端达到阈值，开新词组。
                if (start - end >= gapThreshold) {
                    raw.add(new ArrayList<>());
                }
                ((Collection)CollectionsKt.last(raw)).add(Integer.valueOf(i));
                // Example: with threshold 10 and strokes 0, 1 and 2 spanning [0,30], [5,12] and
                // [45,60], end stays 30 after stroke 1. Then 45-30 = 15 opens a new group, giving
                // [[0,1],[2]].
                end = Math.max(end, start2);
            }
            // Each group is sorted back into ascending stroke index, because the sweep added
            // strokes in left-edge order.
            ArrayList wordGroups = new ArrayList(raw.size());
            for (List group : (ArrayList<List>) raw) {
                wordGroups.add(CollectionsKt.sorted(group));
            }
            groups = wordGroups;
        }
        final EnglishWordSpacing$Chunk chunk = new EnglishWordSpacing$Chunk(groups, startsWord);
        return chunk;
    }
}
