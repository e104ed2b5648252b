/*
 * Lays out one icon key of the candidate rail inside a BoxWithConstraints. It subtracts the scaled
 * key padding from the box's maximum height to get the usable slot height, then derives a key
 * height and an icon size from that slot and the maximum width. These values go, with a remembered
 * CandidateRailKeyIcon lambda, to CandidatePageKt.RailKey_RTTi8Vo.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.opencv.core.`Mat$$ExternalSyntheticOutline2`

class CandidateRailKeyContent(
    val onClick: () -> Unit,
    val inactiveColor: Color,
    val activeColor: Color,
    val selected: Boolean,
    val enabled: Boolean,
): Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {
    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int) {
        var flags = changed
        // When bits 2 and 4 of changed are both clear, the scope's stability is unknown. It is
        // checked here and recorded as 4 if the scope changed or 2 if it did not.
        if ((flags and 6) == 0) {
            flags = flags or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        val gapComposer = composer as GapComposer
        // Example: changed = 16 with an unchanged scope gives flags = 18, which matches the mask
        // and lets the body be skipped.
        if (gapComposer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
            val railKeyPadding = KeyboardKeySpacingKt.scaledKeyVisualPadding(null, gapComposer, 0, 1)
            // The result is clamped at zero. A 10 dp tall box with 6 dp of top and 6 dp of bottom
            // padding yields a slot height of 0, not -2.
            val slotHeightDp = (scope.maxHeight - railKeyPadding.calculateTopPadding() - railKeyPadding.calculateBottomPadding())
                .coerceAtLeast(Dp(0.0f)).value
            val dynamicIconSize = Dp(KeyboardKeyMetricsKt.keyContentScale(scope.maxWidth.value, slotHeightDp, gapComposer) * 14.0f)
            val maxWidth = scope.maxWidth.value
            val keyHeight = (`Mat$$ExternalSyntheticOutline2`.m(
                (`Mat$$ExternalSyntheticOutline2`.m(slotHeightDp, Dp(maxWidth)) as Dp).value * 0.3f,
                dynamicIconSize
            ) as Dp).value
            val iconSize = KeyboardKeyMetricsKt.keyIconSizeDp(scope.maxWidth.value, slotHeightDp, 20.0f, gapComposer, 384, 0)
            val modifier = Modifier.fillMaxSize(1.0f)
            val iconContent = Thread_jvmKt.rememberComposableLambda(
                1382280082,
                CandidateRailKeyIcon(enabled, activeColor, selected, iconSize),
                gapComposer
            )
            CandidatePageKt.RailKey_RTTi8Vo(
                onClick, inactiveColor, activeColor, modifier,
                selected, 0.0f, keyHeight, railKeyPadding,
                iconContent, gapComposer, 100666368, 32
            )
        } else {
            gapComposer.skipToGroupEnd()
        }
    }

}
