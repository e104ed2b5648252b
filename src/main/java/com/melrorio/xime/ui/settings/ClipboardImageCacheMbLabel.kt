/*
 * Turns a megabyte count into a label; from 1000 up it shows whole gigabytes, so 1500 reads "1
 * GB".
 */
package com.melrorio.xime.ui.settings

import kotlin.jvm.functions.Function1

internal object ClipboardImageCacheMbLabel : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val mb = (value as Number).toInt()
        return if (mb >= 1000) "${mb / 1000} GB" else "$mb MB"
    }
}
