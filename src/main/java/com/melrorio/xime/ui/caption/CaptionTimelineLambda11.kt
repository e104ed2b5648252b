/*
 * Draws one speaker's label for a timeline track. It is a clickable column held to the track
 * height, with the speaker's name in a color picked by list position and a row of tag chips
 * beneath it.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * 声道标签：声道名 + NLP 语义标签。
 */

@Composable
internal fun TrackLabel(
    speaker: SpeakerUi,
    index: Int,
    trackHeight: Dp,
    onSpeakerClick: (SpeakerUi) -> Unit
) {
    // The color is keyed by the speaker's index, not by the speaker itself, so reordering the
    // speakers list changes which color a speaker gets.
    val spkColor = speakerColor(index)
    // The fixed height keeps the label level with its timeline track. The click covers the whole
    // column, tag chips included, and reports this speaker.
    Column(modifier = Modifier.height(trackHeight).clickable {
        onSpeakerClick(speaker)
    }) {
        Text(
            speaker.name,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            color = spkColor
        )
        // Together with the 20sp name, this 12dp gap and the chip row have to fit inside
        // trackHeight, because the column's height is fixed.
        Spacer(Modifier.height(12.dp))
        // Tags that do not fit scroll sideways instead of wrapping, so the label never grows
        // taller than one track. An empty tags list leaves an empty row.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(speaker.tags) { tag ->
                val ntColor = nlpTagColor(tag.type)
                // Each chip shows tag.type as its text and also uses it to choose the color, so
                // the text and border always match.
                Text(
                    text = tag.type,
                    color = ntColor,
                    fontSize = 20.sp,
                    modifier = Modifier
                        .background(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                            RoundedCornerShape(16.dp)

                        )
                        .border(1.dp, ntColor, RoundedCornerShape(16.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                )
            }
        }
    }
}
