/*
 * Stores a gap graph in parallel arrays. Nodes carry coordinates plus column and row indices.
 * Edges carry endpoint pairs and lengths, links gives each node's incident edge indices, and cells
 * are packed four ints each pointing into columns and rows. The top, left, right and bottom
 * accessors look up a cell's coordinates, and has validates a cell index. routes runs a
 * shortest-path search bounded by reach from the cell's border and turns the nearby edges into
 * GapRoute values.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

/**
 * 键盘缝隙组成的一张边网：节点是缝线的交点，边是缝里相邻交点之间的连接。
 *
 * @property nodeX 第 [i] 个交点的 x。
 * @property nodeY 第 [i] 个交点的 y。
 * @property edgeA 第 [e] 条边的一端。
 * @property edgeB 第 [e] 条边的另一端。
 * @property edgeLength 第 [e] 条边的长度。
 * @property links 每个交点连着哪些边。
 * @property columns / rows 缝线所在的列、行坐标。
 */
public final class GapNet {
    public final float[] nodeX;

    public final float[] nodeY;

    public final int[] nodeColumn;

    public final int[] nodeRow;

    public final int[] edgeA;

    public final int[] edgeB;

    public final float[] edgeLength;

    public final int[][] links;

    /** 每个格子占四项：左列、上行、右列、下行的下标；左列为负表示该格子不存在。 */
    public final int[] cells;

    public final float[] columns;

    public final float[] rows;

    public final float unit;

    public GapNet(float[] nodeX, float[] nodeY, int[] nodeColumn, int[] nodeRow, int[] edgeA, int[] edgeB, float[] edgeLength, int[][] links, int[] cells, float[] columns, float[] rows, float unit) {
        this.nodeX = nodeX;
        this.nodeY = nodeY;
        this.nodeColumn = nodeColumn;
        this.nodeRow = nodeRow;
        this.edgeA = edgeA;
        this.edgeB = edgeB;
        this.edgeLength = edgeLength;
        this.links = links;
        this.cells = cells;
        this.columns = columns;
        this.rows = rows;
        this.unit = unit;
    }

    /**
     * No bounds check is done here, so call has(cell) first; an empty slot's negative index would
     * throw.
     */
    public final float bottom(int cell) {
        return this.rows[this.cells[cell * 4 + 3]];
    }

    public final boolean has(int cell) {
        // The cell count is cells.length / 4. A negative left index marks a slot as empty.
        return cell >= 0 && cell < this.cells.length / 4 && this.cells[cell * 4] >= 0;
    }

    public final float left(int cell) {
        return this.columns[this.cells[cell * 4]];
    }

    public final float right(int cell) {
        return this.columns[this.cells[cell * 4 + 2]];
    }

    /**
     * 从格子 [cell] 的边框出发，沿网走不超过 [reach] 能碰到的边，
     * 每条边带上两端到边框的最短距离。
     */
    @SuppressWarnings("unchecked")
    public final List<GapRoute> routes(int cell, float reach) {
        // A missing cell or a non-positive reach yields the shared empty list.
        if (!has(cell) || reach <= 0.0F) {
            return (List<GapRoute>) (List<?>) EmptyList.INSTANCE;
        }
        int base = cell * 4;
        int left = this.cells[base];
        int top = this.cells[base + 1];
        int right = this.cells[base + 2];
        int bottom = this.cells[base + 3];
        int count = this.nodeX.length;
        // Infinity marks nodes not yet reached. Nodes never reached keep it, so they never qualify
        // for expansion.
        float[] distance = new float[count];
        for (int node = 0; node < count; node++) {
            distance[node] = Float.POSITIVE_INFINITY;
        }
        boolean[] settled = new boolean[count];
        // 落在格子边框上的交点是起点
        for (int node = 0; node < count; node++) {
            int column = this.nodeColumn[node];
            int row = this.nodeRow[node];
            // A node is a seed if it lies on the cell's top or bottom row within its column span,
            // or on its left or right column within its row span. For example, with left=1, top=2,
            // right=3 and bottom=4, node (2,4) is a seed but interior node (2,3) is not.
            if (left <= column && column <= right && (row == top || row == bottom)
                    || top <= row && row <= bottom && (column == left || column == right)) {
                distance[node] = 0.0F;
            }
        }
        // Dijkstra，只展开距离不超过 reach 的交点
        while (true) {
            // Each pass does a linear scan for the closest unsettled node at distance ≤ reach, so
            // the search costs O(n²) over all nodes. Nodes beyond reach are never chosen, which
            // ends the loop.
            int next = -1;
            for (int node = 0; node < count; node++) {
                if (!settled[node]) {
                    float d = distance[node];
                    if (d <= reach && (next < 0 || d < distance[next])) {
                        next = node;
                    }
                }
            }
            if (next < 0) {
                break;
            }
            settled[next] = true;
            for (int edge : this.links[next]) {
                // Each edge appears in the links of both its endpoints, so the endpoint that is
                // not next is the neighbour.
                int other = this.edgeA[edge];
                if (other == next) {
                    other = this.edgeB[edge];
                }
                // A neighbour may receive a distance above reach here. It is never expanded, but
                // it keeps that value for the output step.
                float through = distance[next] + this.edgeLength[edge];
                if (through < distance[other]) {
                    distance[other] = through;
                }
            }
        }
        ArrayList<GapRoute> list = new ArrayList<>();
        for (int edge = 0; edge < this.edgeA.length; edge++) {
            int a = this.edgeA[edge];
            int b = this.edgeB[edge];
            // An edge is kept when its nearer end is strictly inside reach, unless both ends lie
            // at distance 0 on the border. For example, with reach 10, an end at 4 and a length of
            // 8, the edge is kept with the far end at 12.
            if (Math.min(distance[a], distance[b]) < reach && (distance[a] > 0.0F || distance[b] > 0.0F)) {
                list.add(new GapRoute(this.nodeX[a], this.nodeY[a], this.nodeX[b], this.nodeY[b], distance[a], distance[b], this.edgeLength[edge]));
            }
        }
        return list;
    }

    public final float top(int cell) {
        return this.rows[this.cells[cell * 4 + 1]];
    }
}
