package com.melrorio.xime.ui.settings

/** 当前 prompt 的验算尝试。 */
internal data class TrainingCheck(
    val promptId: String,
    val wrong: String,
    val retries: Int,
    val last: String,
)
