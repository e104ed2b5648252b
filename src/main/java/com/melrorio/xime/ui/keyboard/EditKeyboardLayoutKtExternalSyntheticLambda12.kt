/*
 * Stores every argument for one EditorActionKey call and replays them when invoked. Elevation and
 * padding are kept as plain floats and only become dp at call time.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

class EditKeyboardLayoutKtExternalSyntheticLambda12(
    private val vector: ImageVector,
    private val label: String,
    private val onClick: () -> Unit,
    private val containerColor: Color,
    private val contentColor: Color,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val selected: Boolean,
    private val shape: Shape,
    private val flag: Boolean,
    private val size: DpSize?,
    private val elevation: Float,
    private val padding: Float,
    private val onLongClick: () -> Unit,
    private val changedFlags: Int,
    private val changedFlags1: Int,
) {
    @Composable
    operator fun invoke() {
        // Arguments go through positionally, in the order they are declared. A null size is passed
        // on unchanged. changedFlags and changedFlags1 are not forwarded.
        EditorActionKey(
            vector,
            label,
            onClick,
            containerColor,
            contentColor,
            modifier,
            enabled,
            selected,
            shape,
            flag,
            size,
            elevation.dp,
            padding.dp,
            onLongClick,
        )
    }
}
