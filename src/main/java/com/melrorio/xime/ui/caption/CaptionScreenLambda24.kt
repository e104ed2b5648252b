/*
 * Supplies the content of each pager page: for a page index, it lays out a full-width
 * BoxWithConstraints whose body is a CaptionScreenLambda44 built from that index and the captured
 * list, controller, context and two state holders.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

class CaptionScreenLambda24(
    val list: List<*>,
    val controller: CaptionController,
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableState<*>,
) : Function4<PagerScopeImpl, Int, Composer, Int, Unit> {
    
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: PagerScopeImpl, page: Int, composer: Composer, flags: Int) {
        // rememberComposableLambda keeps one wrapper under this fixed key and swaps in the new
        // CaptionScreenLambda44 on each call, so the page number and captured values stay current.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            content = rememberComposableLambda(
                -507327578, true, CaptionScreenLambda44(page, list, controller, context, state, state1)
            ) as @Composable BoxWithConstraintsScope.() -> Unit
        )
    }
}
