/*
 * Applies a change to one of two clipboard image settings, chosen by classId: id 0 takes a Boolean
 * for the recent-photos scope, and any other id takes an Int cache size in megabytes. Each path
 * sets the UI state first and writes preferences with apply. It then either refreshes the images
 * or launches a trim on the images' own scope.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

import com.melrorio.xime.clipboard.ClipboardImages
import com.melrorio.xime.clipboard.clipboardImageCacheMb

import kotlin.Unit
import kotlin.jvm.functions.Function1

import kotlinx.coroutines.launch

internal class ClipboardImagesSetting(
    private val images: ClipboardImages,
    private val state: MutableState<Any?>,
    private val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (classId) {
            0 -> {
                val showAll = value as Boolean
                state.value = showAll
                images.prefs.edit().putBoolean("recent_photos_all", showAll).apply()
                images.refresh()
                return Unit
            }
            else -> {
                val cacheMb = value as Int
                state.value = cacheMb
                // The UI state keeps the raw pick, while the stored value goes through
                // clipboardImageCacheMb first.
                images.boardPrefs.edit().putInt(
                    "image_cache_mb",
                    clipboardImageCacheMb(cacheMb)
                ).apply()
                images.scope.launch {
                    images.trimToCacheLimit()
                }
                return Unit
            }
        }

    }
}
