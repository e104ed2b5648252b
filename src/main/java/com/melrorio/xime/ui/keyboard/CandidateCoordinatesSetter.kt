package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.layout.LayoutCoordinates

// Every variant stores the coordinates into the first slot of the holder.
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun CandidateCoordinatesSetter(
    coordinatess: Array<LayoutCoordinates?>,
    classId: Int,
) = { coordinates: LayoutCoordinates -> coordinatess[0] = coordinates }
