/*
 * Stores every argument of a CompactMenuRow call and, when invoked with a Composer, calls
 * CompactMenuRow again with them, so the row can be recomposed on its own. The mask handed to
 * invoke is not read; the stored value drives the flags instead.
 */
package com.melrorio.xime.ui.common;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.melrorio.xime.ui.theme.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CompactMenuStyleKt$$ExternalSyntheticLambda1 implements Function2 {
    public final String label;
    public final Function0 onClick;
    public final Modifier modifier;
    public final ImageVector icon;
    public final boolean enabled;
    public final Boolean checked;
    public final String subtitle;
    public final long fontSize;
    public final int changed;
    public final int defaultFlags;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on before updateChangedFlags; for changed = 6 the value passed in is 7,
        // and the result goes to CompactMenuRow as its change argument.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(1 | this.changed);
        final String str = this.label;
        final Function0 function0 = this.onClick;
        final Modifier modifier = this.modifier;
        final ImageVector imageVector = this.icon;
        final boolean z = this.enabled;
        final Boolean bool = this.checked;
        final String str2 = this.subtitle;
        final long j = this.fontSize;
        ExceptionsKt.CompactMenuRow_88mDfTA(str, function0, modifier, imageVector, z, bool, str2, j, composer, updateChangedFlags, this.defaultFlags);
        return Unit.INSTANCE;
    }

    /**
     * The last two ints land in changed and defaultFlags and are read only by invoke.
     */
    public CompactMenuStyleKt$$ExternalSyntheticLambda1(String str, Function0 function0, Modifier modifier, ImageVector imageVector, boolean z, Boolean bool, String str2, long j, int i, int i2) {
        this.label = str;
        this.onClick = function0;
        this.modifier = modifier;
        this.icon = imageVector;
        this.enabled = z;
        this.checked = bool;
        this.subtitle = str2;
        this.fontSize = j;
        this.changed = i;
        this.defaultFlags = i2;
    }
}
