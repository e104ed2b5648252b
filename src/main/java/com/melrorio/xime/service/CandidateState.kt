package com.melrorio.xime.service

import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.settings.InputProfile

/**
 * What the candidate bar shows: the engine's page of candidates, the composition, associations,
 * the pending English word and the clipboard entries shown in the bar. The first sixteen
 * components are copied positionally by callers, so their order is fixed.
 */
data class CandidateState(
    val candidates: List<String> = emptyList(),
    val comments: List<String> = emptyList(),
    val inputText: String = "",
    val preedit: String = "",
    val isComposing: Boolean = false,
    val hasPrev: Boolean = false,
    val hasNext: Boolean = false,
    val associationCandidates: List<String> = emptyList(),
    val pendingEnglishText: String = "",
    val engineRevision: Long = 0L,
    val selectKeys: String = "",
    val isShowingRecentClipboard: Boolean = false,
    val isAssociationMode: Boolean = false,
    /** Whether the editor confirmed the last English commit, so the word may be replaced. */
    val englishReplaceSupported: Boolean = false,
    /** Whether the pending English word may be learned (off while incognito). */
    val learnsEnglishWord: Boolean = true,
    val predictions: List<String> = emptyList(),
    val expandedCandidates: List<RimeCandidate> = emptyList(),
    val expandedCandidatesLoaded: Boolean = false,
    val calculatorCandidates: List<String> = emptyList(),
    val smsVerificationCode: String? = null,
    val isDigitPhraseList: Boolean = false,
    val candidateActions: List<CandidateAction> = emptyList(),
    val clipboardRecentItems: List<ClipboardItem> = emptyList(),
    val clipboardImagePreview: ClipboardImage? = null,
    val isShowingVerificationClipboard: Boolean = false,
    val linkCandidates: List<String> = emptyList(),
    val linkChoiceCount: Int = 0,
    val verificationCode: String? = null,
    val ocrTexts: List<String> = emptyList(),
    val englishCandidates: List<String> = emptyList(),
    val glideAlternatives: List<String> = emptyList(),
    val predictionResponse: List<String> = emptyList(),
    val hasPredictionResponse: Boolean = false,
    val expandedFilter: String? = null,
    val isLoading: Boolean = false,
)

/**
 * Whether [a] and [b] show the same candidates for the same input, so an index taken from one
 * still names the same candidate in the other.
 */
fun hasSameSelectionSource(a: CandidateState, b: CandidateState): Boolean =
    a.engineRevision == b.engineRevision &&
        a.inputText == b.inputText &&
        a.candidates == b.candidates &&
        a.associationCandidates == b.associationCandidates &&
        a.pendingEnglishText == b.pendingEnglishText

/** The composition as the candidate bar shows it: the engine's preedit, else the raw input. */
fun shownPreedit(state: CandidateState, profile: InputProfile): String =
    state.preedit.ifEmpty { state.inputText }
