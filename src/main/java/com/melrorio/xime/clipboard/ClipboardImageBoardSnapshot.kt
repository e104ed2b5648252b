/*
 * Bundles the current clipboard images with the screenshot and gallery-photo toggles.
 */
package com.melrorio.xime.clipboard

data class ClipboardImageBoardSnapshot(
    val images: List<ClipboardImage>,
    val screenshotsEnabled: Boolean,
    val galleryPhotosEnabled: Boolean
)
