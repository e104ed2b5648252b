/*
 * Keeps the arguments for two different composables in shared slots, first and second, whose types
 * depend on which secondary constructor set classId. The five-argument form stores an icon and
 * label for the button content (classId 0). The six-argument form stores a Modifier and click
 * handler for PinsFoldDivider (classId 1). The field named color holds a TextUnit that serves as
 * the font size. invoke casts the slots back to the types its constructor stored.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.menubar.PinsFoldDivider
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial

// classId 0: caption button content (icon and label); otherwise re-runs PinsFoldDivider.
class CaptionStyleKtExternalSyntheticLambda4 private constructor(
    private val vertical: Boolean,
    private val first: Any?,
    private val color: TextUnit,
    private val second: Any?,

    private val maxLines: Int,
    private val classId: Int,
) : @Composable () -> Unit {

    /**
     * The parameter order differs from storage: modifier goes into first, onClick into second, and
     * the last Int is discarded.
     */
    constructor(
        vertical: Boolean,
        maxLines: Int,
        color: TextUnit,
        modifier: Modifier,
        onClick: () -> Unit,
        ignored: Int,
    ) : this(vertical, modifier, color, onClick, maxLines, 1)

    /**
     * The icon may be null, in which case the button content is label only.
     */
    constructor(
        vertical: Boolean,
        icon: ImageVector?,
        color: TextUnit,
        text: String,
        maxLines: Int,
    ) : this(vertical, icon, color, text, maxLines, 0)

    /**
     * The unchecked warning covers the cast of second to a function type, which cannot be verified
     * at runtime because of type erasure.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        when (classId) {
            0 -> {
                // These casts match the five-argument constructor, and a null icon passes the
                // cast.
                val icon = first as ImageVector?
                val text = second as String
                // Vertical mode stacks the icon above the label with 6.dp horizontal padding,
                // while the row form uses 12.dp.
                if (vertical) {
                    Column(
                        modifier = Modifier
                            .visualMaterial(VisualStyles.current, 16.dp, 2)
                            .padding(horizontal = 6.dp, vertical = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (icon != null) {
                            Icon(
                                icon,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                            )
                        }
                        // In vertical mode the label is forced to a single unwrapped line whatever
                        // maxLines holds, and overflow ends in an ellipsis. The line height is 1.2
                        // times the font size, so 14.sp gives 16.8.sp.
                        Text(
                            text,
                            fontSize = color,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = color * 1.2f,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                } else {
                    Row(
                        modifier = Modifier
                            .visualMaterial(VisualStyles.current, 16.dp, 2)
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (icon != null) {
                            Icon(
                                icon,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                            )
                            // The gap is added only after an icon, so a label-only button has no
                            // leading space.
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        // Wrapping is enabled only when maxLines is above 1. With maxLines = 1 the
                        // label stays on one line and is ellipsized; with maxLines = 2 it can wrap
                        // to a second line before truncating.
                        Text(
                            text,
                            fontSize = color,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = color * 1.2f,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = maxLines > 1,
                            maxLines = maxLines,
                        )
                    }
                }
            }

            else -> PinsFoldDivider(vertical, maxLines, color, first as Modifier, second as () -> Unit)
        }
    }
}
