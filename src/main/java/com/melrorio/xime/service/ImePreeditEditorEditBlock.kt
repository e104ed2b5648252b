/*
 * Calls the T9 glide lookup with its arguments unchanged and turns any Throwable it throws, errors
 * included, into null.
 */
package com.melrorio.xime.service

import android.content.Context
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.settings.DoublePinyinScheme

internal fun t9GlideOrNull(
    ctx: Context,
    initial: Map<String, List<String>>,
    prefix: FloatArray?,
    tail: FloatArray?,
    traversal: Boolean,
    scheme: DoublePinyinScheme,
    schemaId: String,
): List<String>? =
    try {
        GlideLexicon.t9Glide(ctx, initial, prefix, tail, traversal, scheme, schemaId)
    } catch (_: Throwable) {
        null
    }
