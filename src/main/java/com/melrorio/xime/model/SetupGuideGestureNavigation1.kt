/*
 * Adapts SetupGuide.gestureNavigationRead into a two-argument function that supplies the stored
 * ContentResolver on each call.
 */
package com.melrorio.xime.model

import android.content.ContentResolver

class SetupGuideGestureNavigation1(private val resolver: ContentResolver) : Function2<Boolean, String, Int?> {
    override fun invoke(p1: Boolean, p2: String): Int? {
        return SetupGuide.gestureNavigationRead(resolver, p1, p2)
    }
}
