package com.melrorio.xime.ui.keyboard

import android.view.MotionEvent
import androidx.compose.ui.input.pointer.PointerType

/** A pen-like pointer: a stylus tip or its eraser end. */
fun isPen(type: PointerType): Boolean = type == PointerType.Stylus || type == PointerType.Eraser

/** The eraser end, or a pen held with its side button pressed ([buttonState] of the motion event). */
fun isErasing(type: PointerType, buttonState: Int): Boolean =
    type == PointerType.Eraser ||
        (type == PointerType.Stylus && buttonState and (MotionEvent.BUTTON_STYLUS_PRIMARY or MotionEvent.BUTTON_SECONDARY) != 0)
