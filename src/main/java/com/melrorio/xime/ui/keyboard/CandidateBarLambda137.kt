/*
 * Adds one square, clickable box to a lazy list for each clipboard image, and a tap hands that
 * image to selectClipboardImage.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardImage

internal fun LazyListScope.clipboardPreviewItems(
    images: List<ClipboardImage>,
    selectedIndex: Int,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    itemHeight: Float,
) {
    // itemHeight is used directly as a dp value, so 48f gives a 48.dp square. The item index is
    // not read.
    itemsIndexed(images) { _, image ->
        Box(
            modifier = Modifier
                .size(itemHeight.dp)
                .clickable { selectClipboardImage(callbacks, image) },
        )
    }
}
