/*
 * Maps an entry count to a slowdown value through a piecewise linear curve. The constructor
 * normalizes the points once, and slowdown then reads that fixed list, interpolating between
 * points or extrapolating past the last one.
 */
package com.melrorio.xime.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * 分段线性曲线：词条数（x 轴）→ 减速量（y 轴）。
 * [points] 以 (0, 0.0) 为固定起点。
 * [slowdown] 在相邻节点间线性插值；超过最右节点则按原点到该节点的比例线性外推。
 */
public final class CellDictionaryCost$Curve {
	/**
	 * Holds four points after normalization: the origin plus the three given pairs.
	 */
	public static final CellDictionaryCost$Curve DESKTOP;

	/** 曲线节点列表。 */
	public final ArrayList points;

	public CellDictionaryCost$Curve(List pointList) {
		// 构建逻辑：起点 0→0 后跟所有 x > 0 的节点，合并按 x 排序，去重（同 x 保留第一个）
		List origin = Collections.singletonList(new Pair(0, 0.0d));
		ArrayList filteredList = new ArrayList();
		for (Object point : pointList) {
			// Points with x ≤ 0 are dropped, so a caller's point at x = 0 never replaces the fixed
			// origin.
			if (((Number) ((Pair) point).getFirst()).intValue() > 0) {
				filteredList.add(point);
			}
		}
		List sortedList = CollectionsKt.sortedWith(
			CollectionsKt.plus(origin, filteredList),
			java.util.Comparator.comparingInt(p -> ((Number) ((Pair) p).getFirst()).intValue())
		);
		HashSet hashSet = new HashSet();
		ArrayList arrayList = new ArrayList();
		for (Object point : sortedList) {
			// HashSet.add returns false for an x already seen, and the sort is stable, so a later
			// duplicate in input order is discarded.
			if (hashSet.add(Integer.valueOf(((Number) ((Pair) point).getFirst()).intValue()))) {
				arrayList.add(point);
			}
		}
		this.points = arrayList;
	}

	static {
		// 默认曲线：5万 → 14, 10万 → 21, 25万 → 35
		CellDictionaryCost$Curve preset = new CellDictionaryCost$Curve(CollectionsKt.listOf(new Pair[]{
			new Pair(50000, 14.0d),
			new Pair(100000, 21.0d),
			new Pair(250000, 35.0d)}));
		DESKTOP = preset;
	}

	/**
	 * 词条数为 [count] 时的减速量。
	 * 超过最右端按原点到该节点的比例线性外推；[count] ≤ 0 或节点不足两个时返回 0。
	 */
	public final double slowdown(int count) {
		// The constructor always adds the origin, so a size below 2 means no point had a positive
		// x.
		if (count <= 0 || this.points.size() < 2) {
			return 0.0d;
		}
		Pair lastPt = (Pair) CollectionsKt.last(this.points);
		int last = ((Number) lastPt.getFirst()).intValue();
		double lastY = ((Number) lastPt.getSecond()).doubleValue();
		if (count >= last) {
			// With DESKTOP, count 500000 gives 35 * 500000 / 250000 = 70; the product is a double,
			// so it cannot overflow int.
			return (lastY * count) / last;
		}
		// 找到 [count] 落在的区间 [i, i+1]，然后线性插值
		Iterator it = this.points.iterator();
		int index = 0;
		while (true) {
			if (!it.hasNext()) {
				index = -1;
				break;
			}
			if (((Number) ((Pair) it.next()).getFirst()).intValue() >= count) {
				break;
			}
			index++;
		}
		// index ≥ 1 ⟺ count > 0（0 已作为起点存在）；point[index-1].x < count ≤ point[index].x
		Pair leftPt = (Pair) this.points.get(index - 1);
		int leftX = ((Number) leftPt.getFirst()).intValue();
		double leftY = ((Number) leftPt.getSecond()).doubleValue();
		Pair rightPt = (Pair) this.points.get(index);
		int rightX = ((Number) rightPt.getFirst()).intValue();
		double rightY = ((Number) rightPt.getSecond()).doubleValue();
		// With DESKTOP, count 75000 falls between (50000, 14) and (100000, 21), giving 14 + 7 *
		// 25000 / 50000 = 17.5.
		return leftY + (((rightY - leftY) * (count - leftX)) / (rightX - leftX));
	}
}
