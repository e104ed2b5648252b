/*
 * Holds the arguments of one of two composable calls and replays that call when invoked with a
 * Composer and a change mask. The constructor used sets classId, and invoke switches on it: 0
 * redraws CompactDropdownMenu with the stored flag, callback, modifier, long value and content,
 * while any other value runs the second variant. Both constructors fill the same shared fields, so
 * the type held in target and extra depends on classId, and the casts in invoke rely on that
 * pairing.
 */
package com.melrorio.xime.ui.common;

import androidx.compose.foundation.text.selection.OffsetProvider;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.Thread_jvmKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;

import com.melrorio.xime.ui.caption.SoundRibbonKt$$ExternalSyntheticLambda1;

import com.melrorio.xime.ui.theme.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CompactMenuStyleKt$$ExternalSyntheticLambda0 implements Function2 {
    public final int classId;
    public final Object target;
    public final long value;
    public final boolean flag;
    public final Modifier modifier;
    public final Object extra;

    /**
     * Variant 0 keeps a Function0 in target and a ComposableLambdaImpl in extra, the types the
     * case 0 branch casts them back to.
     */
    public CompactMenuStyleKt$$ExternalSyntheticLambda0(boolean z, Function0 function0, Modifier modifier, long j, ComposableLambdaImpl composableLambdaImpl, int i) {
        this.classId = 0;
        this.flag = z;
        this.target = function0;
        this.modifier = modifier;
        this.value = j;
        this.extra = composableLambdaImpl;
    }

    /**
     * Variant 1 keeps a ViewConfiguration in target and an OffsetProvider in extra.
     */
    public CompactMenuStyleKt$$ExternalSyntheticLambda0(ViewConfiguration viewConfiguration, long j, boolean z, Modifier modifier, OffsetProvider offsetProvider) {
        this.classId = 1;
        this.target = viewConfiguration;
        this.value = j;
        this.flag = z;
        this.modifier = modifier;
        this.extra = offsetProvider;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        Object target = this.target;
        switch (this.classId) {
            case 0: {
                Function0 function0 = (Function0) target;
                ((Number) obj2).intValue();
                int updateChangedFlags = Updater.updateChangedFlags(24625);
                final long j = this.value;
                final boolean z = this.flag;
                final Modifier modifier = this.modifier;
                // Calls the dropdown again with exactly the captured arguments, so a restarted
                // group draws what the first call drew.
                ExceptionsKt.CompactDropdownMenu_IBZr_mw(z, function0, modifier, j, (ComposableLambdaImpl) extra, (Composer) obj, updateChangedFlags);
                return unit;
            }
            default: {
                ViewConfiguration viewConfiguration = (ViewConfiguration) target;
                OffsetProvider offsetProvider = (OffsetProvider) extra;
                int changed = ((Number) obj2).intValue();
                GapComposer gapComposer = (GapComposer) obj;
                // The group runs when bit 0 of changed is set or the low two bits are not 2; for
                // changed = 2 both tests fail and the earlier output is kept.
                if (gapComposer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The captured ViewConfiguration becomes LocalViewConfiguration for the nested
                    // content, which receives the stored long, flag, modifier and OffsetProvider;
                    // rememberComposableLambda keeps that content under the fixed key across
                    // recompositions.
                    Updater.CompositionLocalProvider(CompositionLocalsKt.LocalViewConfiguration.defaultProvidedValue$runtime(viewConfiguration),
                            Thread_jvmKt.rememberComposableLambda(1260045569,
                                    new SoundRibbonKt$$ExternalSyntheticLambda1(this.value, this.flag, this.modifier, offsetProvider), gapComposer),
                            gapComposer, 56);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
