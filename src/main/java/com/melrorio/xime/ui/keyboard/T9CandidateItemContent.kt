/*
 * Wraps a call to T9CandidateItem as a function of Composer and Int, so the candidate item can be
 * composed again from the arguments captured here alone.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds every argument T9CandidateItem needs except the composer; defaultFlags is handed through
 * exactly as given.
 */
private class T9CandidateItemContent(
    private val text: String,
    private val onClick: () -> Unit,
    private val onLongClick: (() -> Unit)?,
    private val fillColor: Color,
    private val textColor: Color,
    private val borderColor: Color,
    private val modifier: Modifier,
    private val accentColor: Color,
    private val selected: Boolean,
    private val enabled: Boolean,
    private val pressed: Boolean,
    private val focused: Boolean,
    private val candidates: List<String>,
    changed: Int,
    private val defaultFlags: Int,
) : Function2<androidx.compose.runtime.Composer, Int, Unit> {
    /**
     * The composer p1 becomes the item's composer, while p2 is never read.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // The changed flags come from updateChangedFlags applied to the constant 1, not to any
        // stored value.
        val changed_ = updateChangedFlags(1)
        T9CandidateItem(
        text,
        onClick,
        onLongClick,
        fillColor,
        textColor,
        borderColor,
        modifier,
        accentColor,
        selected,
        enabled,
        pressed,
        focused,
        candidates,
        p1,
        changed_,
        defaultFlags,
        )
    }
}
