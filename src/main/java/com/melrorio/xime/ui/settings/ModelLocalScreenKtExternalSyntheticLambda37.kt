/*
 * Renders one of three small Compose pieces from a stored label and color when invoked with a
 * composer and change flags: padded small text, a hardware toolbar status, or a 24-unit left-arrow
 * icon. classId picks the piece. The four-argument constructor takes classId from its argument,
 * and the three-argument one fixes it. Case 0 and the default case check the flags first and skip
 * their group when composing is not needed.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.padding_VpY3zN4
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.material3.Icon_ww6aTOc_2
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.HardwareToolbarStatus_RPmYEkk

class ModelLocalScreenKtExternalSyntheticLambda37 : Function2<Any?, Any?, Any?> {
    private val classId: Int
    private val label: String
    /**
     * Packed color value, passed unchanged as the text color, the status color or the icon tint.
     */
    private val color: Long

    // This constructor always selects the hardware toolbar status variant.
    constructor(label: String, color: Long, classId: Int) {
        this.classId = 1
        this.label = label
        this.color = color
    }

    /**
     * marker is not read. Its only effect is a signature distinct from the three-argument
     * constructor.
     */
    constructor(label: String, color: Long, classId: Int, marker: Byte) {
        this.classId = classId
        this.label = label
        this.color = color
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val companion = Modifier
        when (classId) {
            0 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val composer1 = composer as GapComposer
                // The flag bits decide whether to compose or skip. With flags 2 the second
                // argument is false and bit 0 is 0, and with flags 3 both are set.
                if (composer1.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Takes the small label style from the current theme's typography local.
                    val labelSmall = (composer1.consume(LocalTypography) as Typography).labelSmall
                    // Adds 8 horizontal and 2 vertical padding.
                    val modifier = padding_VpY3zN4(companion, 8.0f, 2.0f)
                    Text(label, modifier, color, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, labelSmall, composer1, 48, 0, 65528)
                } else {
                    // Skipping keeps this group's earlier output when nothing needs recomposing.
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = o as Composer
                o1 as Int
                // The incoming flags are only cast, not forwarded, and the status call gets flags
                // derived from 1 instead.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                HardwareToolbarStatus_RPmYEkk(label, color, composer, updateChangedFlags)
                return Unit
            }
            else -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val composer1 = composer as GapComposer
                if (composer1.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val keyboardArrowLeft = ViewPorts.getKeyboardArrowLeft()
                    val modifier = size_3ABfNKs(companion, 24.0f)
                    // The label doubles as the icon's content description, and color is its tint.
                    Icon_ww6aTOc_2(keyboardArrowLeft, label, modifier, color, composer1, 384, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
