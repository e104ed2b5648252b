/*
 * Supplies one two-argument composable callback for several settings texts that all depend on a
 * single record count, with $default choosing which text is drawn. Each invoke receives a Composer
 * and an Integer changed mask. Cases 0 and 4 delegate to GuideText.GlossDictionaryStatus, and the
 * other cases build a string from $glossCount and render it through UiTextKt.Text__4IGK_g. Every
 * branch returns Unit.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;

import com.melrorio.xime.ui.i18n.UiTextKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GlossDictionaryStatusLambda implements Function2 {
    /** 选择要执行的那段组合函数。 */
    public final int $default;
    /**
     * Record count spliced into every text; set at construction and read once per invoke.
     */
    public final int $glossCount;

    /**
     * The first argument becomes the count and the second the branch selector, the reverse of the
     * field order.
     */
    public GlossDictionaryStatusLambda(int i, int i2) {
        this.$default = i2;
        this.$glossCount = i;
    }

    /**
     * Like the two-argument constructor, but the branch selector comes from the third argument.
     */
    public GlossDictionaryStatusLambda(int i, int i2, int i3) {
        this.$default = i3;
        this.$glossCount = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        int count = this.$glossCount;
        switch (this.$default) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The changed argument is only cast to Integer, so a non-Integer value throws
                // ClassCastException; GlossDictionaryStatus always gets flag 1 passed through
                // updateChangedFlags.
                GuideText.GlossDictionaryStatus(count, Updater.updateChangedFlags(1), composer);
                return unit;
            }
            case 1: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                GapComposer gapComposer = (GapComposer) composer;
                // The body runs only when shouldExecute, given bit 0 and whether the low two bits
                // differ from 2, allows it; otherwise skipToGroupEnd keeps what this group already
                // shows.
                if (gapComposer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // A count of 0 picks the empty-group message; otherwise the count is spliced
                    // in, e.g. 5 gives a sentence saying the 5 records are kept under 「全部」.
                    UiTextKt.Text__4IGK_g(count == 0 ? "分组里没有记录。"
                            : "里面的 " + count + " 条记录不会删除，仍在「全部」里。",
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer, 0,
                            0, 131070);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                GapComposer gapComposer = (GapComposer) composer;
                if (gapComposer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Confirmation prompt carrying the count, e.g. 3 asks whether to delete 3
                    // records.
                    UiTextKt.Text__4IGK_g("删掉 " + count + " 条记录？", null, 0L, 0L, null, null, 0L, null, null, 0L,
                            0, false, 0, 0, null, null, gapComposer, 0, 0, 131070);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                GapComposer gapComposer = (GapComposer) composer;
                if (gapComposer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // States how many older history entries the new setting will remove, noting
                    // that pinned and grouped ones stay.
                    UiTextKt.Text__4IGK_g("按新设置，较早的 " + count + " 条历史记录会被删掉，固定和分组的保留。",
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer, 0,
                            0, 131070);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Same delegation as case 0.
                GuideText.GlossDictionaryStatus(count, Updater.updateChangedFlags(1), composer);
                return unit;
            }
            // Any selector other than 0 to 4 lands here and shows only the count with its unit,
            // e.g. 12 becomes 「12 条」.
            default: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                GapComposer gapComposer = (GapComposer) composer;
                if (gapComposer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    UiTextKt.Text__4IGK_g(count + " 条", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, gapComposer, 0, 0, 131070);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
