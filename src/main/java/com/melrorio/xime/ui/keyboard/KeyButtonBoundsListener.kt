/*
 * Layout callback that stores a key's bounding box, measured against the root layout, in a Compose
 * state and keeps the raw coordinates on the shared live bounds.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

class KeyButtonBoundsListener(
  private val bounds: LiveBounds,
  private val state: MutableState<Rect?>,
) : (LayoutCoordinates) -> Unit {
  override fun invoke(coordinates: LayoutCoordinates) {
    state.value = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates)
    bounds.coordinates = coordinates
  }
}
