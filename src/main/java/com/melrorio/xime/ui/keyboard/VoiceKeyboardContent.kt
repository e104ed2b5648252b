/*
 * Holds a snapshot of the voice keyboard's colours, text, recognition state and audio levels so it
 * can be used as a composable lambda; invoking it passes each value straight to
 * VoiceKeyboardLayout without change.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.speech.RecognitionState

/**
 * All properties are vals set once at construction, so a changed transcript, state or level needs
 * a new instance before the layout can show it.
 */
internal class VoiceKeyboardContent(
    private val containerColor: Color,
    private val contentColor: Color,
    private val accentColor: Color,
    private val highlightColor: Color,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val text: String,
    private val listening: Boolean,
    private val processing: Boolean,
    private val showHint: Boolean,
    private val hint: String,
    private val state: RecognitionState,
    private val status: String,
    private val level: Float,
    private val levels: FloatArray,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            VoiceKeyboardLayout(
                containerColor = containerColor,
                contentColor = contentColor,
                accentColor = accentColor,
                highlightColor = highlightColor,
                modifier = modifier,
                enabled = enabled,
                text = text,
                listening = listening,
                processing = processing,
                showHint = showHint,
                hint = hint,
                state = state,
                status = status,
                level = level,
                levels = levels,
            )
        }
    }
