/*
 * Carries mutable prefetch scheduling state between calls. blocked rules out prefetching under
 * device pressure or soon after the time in expected. plan chooses which files to load within a
 * byte budget, with a backoff interval in revision and the time of the last non-empty plan in
 * schema.
 */
package com.melrorio.xime.service;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

public final class DragCode {
    public int caret;
    public Object expected;
    public boolean forward;
    public Object original;
    public long revision;
    public Object schema;
    public boolean t9;

    /**
     * 省电、低内存或高温时阻止；否则距 expected 记录的时刻不足 5 分钟也阻止。
     */
    public boolean blocked(long now, PrefetchPolicy$Conditions conditions) {
        if (!conditions.powerSave && !conditions.lowRamDevice && !conditions.lowMemory && !conditions.thermalSevere) {
            // expected holds a Long time or null; now 1,000,000 and expected 800,000 differ by
            // 200,000, which is under 300,000, so the call is blocked.
            Long lastBlocked = (Long) this.expected;
            if (lastBlocked == null || now - lastBlocked.longValue() >= 300000L) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按常驻比例和退避间隔决定本次要预取的文件路径；在 free - candidateBytes 的预算内依次挑选未常驻的文件。
     */
    public List plan(long now, ArrayList<PrefetchPolicy$FileState> files, long free, long candidateBytes,
            boolean inline) {
        original = now;
        long totalBytes = 0L;
        for (PrefetchPolicy$FileState state : files) {
            totalBytes += state.bytes;
        }
        // Clamped to 1 so that an empty list or all-zero sizes gives a ratio of 0 rather than a
        // division by zero.
        if (totalBytes < 1L) {
            totalBytes = 1L;
        }
        long residentBytes = 0L;
        for (PrefetchPolicy$FileState state : files) {
            residentBytes += (long) (state.bytes * state.resident);
        }
        float residentRatio = (float) residentBytes / totalBytes;
        Long last = (Long) this.schema;
        Long sinceLast;
        if (last != null) {
            sinceLast = now - last.longValue();
        } else {
            sinceLast = null;
        }
        if (residentRatio >= 0.9F && allResident(files)) {
            // 连续多次已全部常驻：退避间隔复位
            if (++caret >= 3) {
                revision = 60000L;
            }
            t9 = false;
            return EmptyList.INSTANCE;
        }
        caret = 0;
        if (sinceLast != null && sinceLast < 300000L && residentRatio < 0.5F && !forward) {
            forward = true;
            long doubled = revision * 2L;
            // For example, 60,000 doubles to 120,000, while 1,200,000 would become 2,400,000 and
            // is capped at 1,800,000; forward stops a second doubling until a non-empty plan
            // clears it.
            revision = doubled > 1800000L ? 1800000L : doubled;
            caret = 0;
        }
        // Unless inline or t9 is set, a call made within revision of the last prefetch returns
        // nothing; when there has been no prior prefetch, this wait does not apply.
        if (!inline && !t9 && sinceLast != null && sinceLast < revision) {
            return EmptyList.INSTANCE;
        }
        long budget = free - candidateBytes;
        ArrayList paths = new ArrayList<>();
        for (PrefetchPolicy$FileState state : files) {
            float bytes = state.bytes;
            float resident = state.resident;
            long missing = (long) ((1.0F - resident) * bytes);
            if (missing <= 0L || isResident(state)) {
                continue;
            }
            // Stops at the first file that does not fit instead of trying later ones, so list
            // order matters: with a budget of 100 and missing 60 then 50, only the first file is
            // taken.
            if (missing > budget) {
                break;
            }
            budget -= missing;
            paths.add(state.path);
        }
        if (!paths.isEmpty()) {
            this.schema = now;
            t9 = false;
            forward = false;
        }
        return paths;
    }

    private static boolean isResident(PrefetchPolicy$FileState state) {
        // Files marked full need 99% residency and others 90%, so at 0.95 a full file still counts
        // as missing.
        return state.resident >= (state.full ? 0.99F : 0.9F);
    }

    private static boolean allResident(ArrayList<PrefetchPolicy$FileState> files) {
        for (PrefetchPolicy$FileState state : files) {
            if (!isResident(state)) {
                return false;
            }
        }
        return true;
    }
}
