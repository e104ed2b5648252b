/*
 * A singleton Modifier element with no behaviour beyond its identity.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.Modifier

object InheritedKeyboardBackground : Modifier.Element
