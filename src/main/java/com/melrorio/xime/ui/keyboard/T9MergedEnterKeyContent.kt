/*
 * Wraps a call to T9MergedEnterKey as a Composer-and-Int function, so the merged enter key can be
 * composed again from its captured arguments.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

private class T9MergedEnterKeyContent(
    private val text: String,
    private val onClick: () -> Unit,
    private val onLongClick: (() -> Unit)?,
    private val enabled: Boolean,
    private val fillColor: Color,
    private val textColor: Color,
    private val modifier: Modifier,
    private val onSwipe: (() -> Unit)?,
    private val content: @Composable (() -> Unit)?,
    private val selected: Boolean,
    private val minWidth: Dp,
    private val minHeight: Dp,
    private val changed: Int,
    private val changed1: Int,
) : Function2<androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // OR with 1 sets the lowest bit of the first flag word before updateChangedFlags sees it,
        // so changed 6 becomes 7 and changed 7 stays 7.
        val changed_ = Updater.updateChangedFlags(1 or changed)
        // The second flag word changed1 goes in with no bit forced.
        val changed1_ = Updater.updateChangedFlags(changed1)
        T9MergedEnterKey(
        text,
        onClick,
        onLongClick,
        enabled,
        fillColor,
        textColor,
        modifier,
        onSwipe,
        content,
        selected,
        minWidth,
        minHeight,
        p1,
        changed_,
        changed1_,
        )
    }
}
