/*
 * Holds every argument of one SwipeableKeyButton_fygVx0A call so the same call can be replayed as
 * a (Composer, Int) block. invoke passes the stored values unchanged in declared order, then the
 * composer, five changed-flag words run through Updater.updateChangedFlags, and the two defaults
 * words as stored. All fields are read-only, so every replay uses the values captured at
 * construction; different arguments need a new instance.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import com.melrorio.xime.settings.ButtonLayout

/**
 * Re-runs SwipeableKeyButton with the same arguments when its scope recomposes.
 */
class SwipeableKeyButtonLambda(
    private val label: String,
    private val onClick: Function0<*>,
    private val color: Long,
    private val color2: Long,
    private val modifier: Modifier,
    private val buttonLayout: ButtonLayout,
    private val painter: Painter,
    private val size: Float,
    private val text: String,
    private val text2: String,
    private val text3: String,
    private val text4: String,
    private val flag: Boolean,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val text5: String,
    private val text6: String,
    private val callback: Function1<*, *>,
    private val callback2: Function1<*, *>,
    private val action: Function0<*>,
    private val text7: String,
    private val painter2: Painter,
    private val action2: Function0<*>,
    private val text8: String,
    private val painter3: Painter,
    private val text9: String,
    private val callback3: Function1<*, *>,
    private val handler: Function2<*, *, *>,
    private val action3: Function0<*>,
    private val action4: Function0<*>,
    private val callback4: Function1<*, *>,
    private val list: List<*>,
    private val list2: List<*>,
    private val flag4: Boolean,
    private val list3: List<*>,
    private val callback5: Function1<*, *>,
    private val action5: Function0<*>,
    private val size2: Float,
    private val number: Long?,
    private val padding: PaddingValues,
    private val text10: String,
    private val color3: Long,
    private val color4: Long,
    private val flag5: Boolean,
    private val size3: Float,
    private val size4: Float,
    private val character: Char?,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int,
    private val changed4: Int,
    private val defaults: Int,
    private val defaults1: Int
) : (Composer, Int) -> Unit {

    // p2 is never read; only the composer and the captured fields reach the call.
    override fun invoke(
        composer: Composer,
        p2: Int
    ) {
        // Each changed word goes through Updater.updateChangedFlags before reuse, but only the
        // first is ORed with 1 beforehand, e.g. a stored 4 becomes 5 and then is updated; the
        // other four are updated as stored.
        val updatedChanged = Updater.updateChangedFlags(changed or 1)
        val updatedChanged1 = Updater.updateChangedFlags(changed1)
        val updatedChanged2 = Updater.updateChangedFlags(changed2)
        val updatedChanged3 = Updater.updateChangedFlags(changed3)
        val updatedChanged4 = Updater.updateChangedFlags(changed4)
        // Arguments must match the parameter list of SwipeableKeyButton_fygVx0A exactly; many
        // neighbours share a type (Strings, Painters, Function0s, Floats, Longs), so a swap would
        // still compile but pass wrong values.
        KeyButtonKt.SwipeableKeyButton_fygVx0A(
            label, onClick, color, color2, modifier, buttonLayout, painter, size, text, text2, text3, text4,
            flag, flag2, flag3, text5, text6, callback, callback2, action, text7, painter2, action2, text8,
            painter3, text9, callback3, handler, action3, action4, callback4, list, list2, flag4, list3,
            callback5, action5, size2, number, padding, text10, color3, color4, flag5, size3, size4, character,
            composer, updatedChanged, updatedChanged1, updatedChanged2, updatedChanged3, updatedChanged4,
            defaults, defaults1
        )
    }
}
