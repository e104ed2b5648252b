/*
 * Shows autofill inline suggestions in Compose, with a thin divider to place between them. Each
 * suggestion is inflated asynchronously on the main executor at the height the layout allows. The
 * resulting view is stored in the shared InlineSuggestionViews.views map, keyed by the suggestion.
 * Composition only reads that map, so a suggestion shows nothing until a composition runs after
 * its entry exists.
 */
package com.melrorio.xime.ui.keyboard

import android.util.Size
import android.view.ViewGroup
import android.view.inputmethod.InlineSuggestion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.service.InlineSuggestionViews

@Composable
fun InlineSuggestionView(obj: Any?, modifier: Modifier) {
    if (!AndroidPlatform.inlineSuggestions) return
    // A null value or any other type renders nothing.
    val suggestion = obj as? InlineSuggestion ?: return
    val context = LocalContext.current
    val density = LocalDensity.current
    
    BoxWithConstraints(modifier) {
        val maxHeightPx = with(density) { maxHeight.toPx() }.toInt()
        
        // Inflate the suggestion to the available height and cache the resulting view
        LaunchedEffect(suggestion) {
            suggestion.inflate(
                context,
                Size(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeightPx),
                context.mainExecutor
            ) { inflated ->
                if (inflated != null) {
                    // A null result is skipped, so a failed inflation leaves no entry and the box
                    // stays empty.
                    InlineSuggestionViews.views[suggestion] = inflated
                }
            }
        }
        
        val view = InlineSuggestionViews.views[suggestion]
        
        if (view != null) {
            // AndroidView runs its factory only once per slot. Keying on the suggestion's identity
            // gives a different suggestion a fresh host instead of keeping the old view.
            key(System.identityHashCode(suggestion)) {
                AndroidView(
                    factory = { view },
                    modifier = Modifier.fillMaxHeight()
                )
            }
        }
    }
}

@Composable
fun InlineSuggestionDivider(modifier: Modifier, color: Color) {
    // Padding comes before background, so the 1dp line is inset 6dp at the top and bottom.
    Box(
        modifier
            .width(1.dp)
            .fillMaxHeight()
            .padding(vertical = 6.dp)
            .background(color, RectangleShape)
    )
}
