package com.melrorio.xime.handwriting.training

/** Something the user is asked to write, with its ground-truth label. */
data class TrainingPrompt(
    val id: String,
    val type: TrainingPromptType,
    val label: String,
    val latex: String? = null,
    val source: String = "builtin",
    val repaired: Boolean = false,
    val hint: String? = null,
    val long: Boolean = false,
    /** The text-unit kind of the prompt, when it has one. */
    val kind: String? = null,
)
