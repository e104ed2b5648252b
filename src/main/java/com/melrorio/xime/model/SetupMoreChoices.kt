package com.melrorio.xime.model

import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.SpaceHoldAction

data class SetupMoreChoices(
    val spaceHold: SpaceHoldAction,
    val deleteSkipsAssociation: Boolean,
    val clearBeforeCursorOnly: Boolean,
    val textSize: TextSizeChoice,
    val feedback: FeedbackChoice,
    val glass: Boolean,
    val autoPunctuation: Boolean,
    val corner: CornerInputChoice,
    val reverseSwipe: Boolean,
    val glide: GlideChoice,
    val cancelButton: Boolean,
)
