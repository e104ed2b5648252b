package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import com.melrorio.xime.rime.RimeCandidate

/**
 * 候选页所需的状态，候选内容变化时独立更新。
 */
internal data class CandidatePageState(
    val candidates: List<RimeCandidate>,
    val engineRevision: Long,
    val associationCandidates: List<String>,
    /** 候选页面颜色。 */
    val backgroundColor: Color,
    val textColor: Color,
    val keyBackgroundColor: Color,
    val bottomPaddingDp: Int,
    val singleCharFilter: Boolean,
    val railSymbols: List<String>?,
    val railPinyinOptions: List<String>,
    val railPinyinNear: List<String>,
    val choosingMergedLetter: Boolean,
    val railSelectedPinyinIndex: Int,
    val railAccentColor: Color,
    val enterKeyText: String,
    val matchT9Geometry: Boolean,
    val qwertyGeometry: CandidateQwertyGeometry?,
    /** 是否为悬浮候选栏。 */
    val floating: Boolean,
)
