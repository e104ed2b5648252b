/*
 * Provides a composable lambda that draws a top app bar when classId is 0, using this same class
 * rebuilt with classId 1 as its navigation icon, and an icon button for any other id.
 */
package com.melrorio.xime

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CustomLayoutActivityLambda31(
    val classId: Int,
    val titleState: MutableState<Any?>,
    val clickState: MutableState<Any?>,
    val disabledState: MutableState<Any?>,
    val onClick: Function0<Unit>
) : (Composer, Int) -> Unit {

  private val content: @Composable () -> Unit = {
    when (classId) {
      0 -> {
        // The bar's container and title colors come from the current theme's surface and
        // onSurface.
        TopAppBar(
            title = CustomLayoutActivityLambda3(titleState, 5) as @Composable () -> Unit,
            navigationIcon = CustomLayoutActivityLambda31(1, titleState, clickState, disabledState, onClick) as @Composable () -> Unit,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface
            )
        )
      }
      else -> {
        // remember is keyed only on titleState and onClick, so the cached action is reused when
        // clickState or disabledState change.
        val clickAction = remember(titleState, onClick) {
          CustomLayoutActivityLambda49(onClick, titleState, clickState, 2)
        }

        // disabledState must hold a Boolean; the button is enabled exactly when it is false.
        IconButton(
            onClick = clickAction,
            enabled = !(disabledState.value as Boolean),
            content = navigationIconContent
        )
      }
    }
  }

  // A composable lambda is called at runtime with the composer and its change flags
  @Suppress("UNCHECKED_CAST")
  override fun invoke(composer: Composer, changed: Int) {
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
  }
}
