/*
 * Stores the arguments of one ConnectedClipboardBoard call, so the call can be held as a value and
 * run later through invoke, which hands every stored field back to ConnectedClipboardBoard
 * unchanged.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardLiveQuery

/**
 * onFlagsChange is the only nullable field and is passed on as is, null included.
 */
internal class ConnectedClipboardBoardCall(
    val list: List<ClipboardCard?>,
    val enabled: Boolean,
    val active: Boolean,
    val onDismiss: Function0<Unit?>,
    val onConfirm: Function0<Unit?>,
    val onKeyClick: Function1<String?, Unit?>,
    val onKeyLongClick: Function1<String?, Unit?>,
    val onToggle: Function1<Boolean?, Unit?>,
    val onFlagsChange: Function2<Boolean?, Boolean?, Unit?>?,
    val onOffset: Function1<Float?, Unit?>,
    val onOffsets: Function2<Float?, Float?, Unit?>,
    val onStart: Function0<Unit?>,
    val onStop: Function0<Unit?>,
    val modifier: Modifier,
    val onReset: Function0<Unit?>,
    val content: Function3<ClipboardJumpSection?, Float?, Float?, Unit?>,
    val onOpen: Function0<Unit?>,
    val onClose: Function0<Unit?>,
    val onScroll: Function1<Float?, Unit?>,
    val visible: Boolean,
    val query: ClipboardLiveQuery,
    val animated: Boolean
) {
    // Re-runs the board with the captured arguments.
    @Composable
    operator fun invoke() {
        // Arguments go by position, so their order must match ConnectedClipboardBoard's
        // parameters; several neighbours share a type, such as onDismiss and onConfirm or onOpen
        // and onClose, and swapping them would still compile.
        ConnectedClipboardBoard(
            list,
            enabled,
            active,
            onDismiss,
            onConfirm,
            onKeyClick,
            onKeyLongClick,
            onToggle,
            onFlagsChange,
            onOffset,
            onOffsets,
            onStart,
            onStop,
            modifier,
            onReset,
            content,
            onOpen,
            onClose,
            onScroll,
            visible,
            query,
            animated
        )
    }
}
