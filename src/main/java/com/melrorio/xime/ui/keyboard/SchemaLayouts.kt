package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.LayoutKind

/** True when [schemaId] types on the nine-key pad. */
fun isT9Schema(schemaId: String): Boolean = InputProfiles.describe(schemaId).layout.kind == LayoutKind.T9

/** True when [schemaId] is written by hand. */
fun isHandwritingSchema(schemaId: String): Boolean =
    InputProfiles.describe(schemaId).layout.kind == LayoutKind.HANDWRITING

/** The layout a schema opens on: letters in ASCII mode, else the schema's own pad. */
fun initialKeyboardLayoutState(schemaId: String, isAsciiMode: Boolean): KeyboardLayoutState = when {
    isAsciiMode -> KeyboardLayoutState.English
    else -> when (InputProfiles.describe(schemaId).layout.kind) {
        LayoutKind.T9 -> KeyboardLayoutState.T9Pinyin
        LayoutKind.STROKE_KEYPAD -> KeyboardLayoutState.Stroke
        else -> KeyboardLayoutState.Chinese
    }
}

/** True when the keyboard of [schemaId] can split in two halves: the letter rows only. */
fun supportsSplitKeyboard(schemaId: String, isAsciiMode: Boolean): Boolean =
    isAsciiMode || InputProfiles.describe(schemaId).layout.kind.let {
        it == LayoutKind.ALPHABETIC || it == LayoutKind.MERGED || it == LayoutKind.ZHUYIN
    }
