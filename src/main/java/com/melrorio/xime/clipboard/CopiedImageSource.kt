package com.melrorio.xime.clipboard

/** An image the clipboard holds: its content URI and, when known, its MIME type. */
data class CopiedImageSource(val uri: String, val resolvedMime: String?)
