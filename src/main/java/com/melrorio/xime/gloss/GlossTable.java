/*
 * Finds the reading string for a character or word by checking, in order, an optional overlay
 * table, an in-memory correction map, and a binary search over sorted line offsets into a byte
 * buffer of head-TAB-reading lines. The overlay is itself a GlossTable, so its own overlay and
 * corrections are consulted before this table's data, and a "-" result there makes the whole
 * lookup return null. Heads are compared byte by byte in UTF-8 as unsigned values, so starts must
 * be ordered by that comparison for the search to find entries.
 */
package com.melrorio.xime.gloss;

import java.nio.ByteBuffer;
import java.util.Map;

import kotlin.text.Charsets;

/**
 * 只读二进制索引的生僻字字典。
 * 查表顺序：覆盖表 → 校正表 → 二进制索引二分查找。
 * 可查多字符（字词）。
 */
public final class GlossTable {
    /**
     * 覆盖表：优先于本表查询，返回 "-" 表示删除该条。
     */
    public volatile GlossTable overlay;

    /** 二进制数据的只读视图，每行为"字头<TAB>读音"，以换行结尾。 */
    public final ByteBuffer buffer;
    /** 各行在数据中的起始偏移，按字头排序。 */
    public final int[] starts;
    /** 校正表（字词→读音）。 */
    public final Map<String, String> corrections;

    public GlossTable(ByteBuffer buffer, int[] starts, Map<String, String> corrections) {
        this.buffer = buffer;
        this.starts = starts;
        this.corrections = corrections;
    }

    /** 取一个字/词的读音串；无收录返回 null。 */
    public final String lookup(String head) {
        int i;
        if (head.length() == 0) {
            return null;
        }
        // The overlay is read once into a local, so one call uses a single overlay even if the
        // field is swapped while the call runs.
        GlossTable over = this.overlay;
        if (over != null) {
            String fromOver = over.lookup(head);
            if (fromOver != null) {
                if (fromOver.equals("-")) {
                    return null;
                }
                return fromOver;
            }
        }
        // Corrections take priority over the binary index but not over the overlay.
        String correct = this.corrections.get(head);
        if (correct != null) {
            return correct;
        }
        byte[] key = head.getBytes(Charsets.UTF_8);
        ByteBuffer d = this.buffer;
        // 二分查字头
        int lo = 0;
        int hi = this.starts.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int p = this.starts[mid];
            int k = 0;
            // Compares the line's head with key. i ends negative when the head sorts before key
            // (including a head that is a proper prefix of key, ended by TAB), zero on an exact
            // match, and positive when it sorts after (including when key is a proper prefix of
            // the head). For example, key "ab" against line "a<TAB>..." gives -1, so the search
            // moves right.
            while (true) {
                int b = d.get(p + k) & 0xff;
                boolean tab = b == 9;
                if (k == key.length) {
                    i = tab ? 0 : 1;
                    break;
                } else if (tab) {
                    i = -1;
                    break;
                } else {
                    int key_b = key[k] & 0xff;
                    if (b != key_b) {
                        i = b - key_b;
                        break;
                    } else {
                        k += 1;
                    }
                }
            }
            if (i >= 0) {
                if (i > 0) {
                    hi = mid - 1;
                } else {
                    // 命中，取"字头<TAB>"后的读音串至行尾
                    int start = this.starts[mid] + key.length + 1;
                    int end = start;
                    while (end < d.limit() && d.get(end) != 10) {
                        end += 1;
                    }
                    // An empty reading right after the TAB counts as not found.
                    if (end <= start) {
                        return null;
                    }
                    byte[] arr = new byte[end - start];
                    int s = 0;
                    while (s < arr.length) {
                        arr[s] = d.get(start + s);
                        s += 1;
                    }
                    return new String(arr, Charsets.UTF_8);
                }
            } else {
                lo = mid + 1;
            }
        }
        return null;
    }
}
