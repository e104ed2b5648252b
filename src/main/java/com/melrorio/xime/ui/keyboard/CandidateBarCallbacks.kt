package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.clipboard.ClipboardImage

/**
 * What the candidate bar hands back: picks and long presses on candidates and associations, the
 * strip's scroll reports, the clipboard preview and the toolbar's own actions. Only
 * [onCandidateSelect] is required; a null member hides or skips its action.
 */
data class CandidateBarCallbacks(
    val onCandidateSelect: (Int) -> Unit = {},
    val onCandidateLongPress: ((Int) -> Unit)? = null,
    val onCandidateDelete: ((Int) -> Unit)? = null,
    val onAssociationSelect: ((Int) -> Unit)? = null,
    val onClearAssociation: (() -> Unit)? = null,
    val onCancelInput: (() -> Unit)? = null,
    val onBack: (() -> Unit)? = null,
    val onShowMoreCandidates: (() -> Unit)? = null,
    val onCandidateStripScrolled: (() -> Unit)? = null,
    val onCandidateStripNearEnd: (() -> Unit)? = null,
    val onVisibleCandidatesChanged: ((List<String>) -> Unit)? = null,
    val onVisibleAssociationsChanged: ((List<String>) -> Unit)? = null,
    val onSentenceSelection: ((Int) -> Unit)? = null,
    val onSentenceSelectionChange: ((Int) -> Unit)? = null,
    val onSentenceSelectionEnd: (() -> Unit)? = null,
    val onDismissClipboardPreview: (() -> Unit)? = null,
    val onClipboardImageSelect: ((ClipboardImage) -> Unit)? = null,
    val onExpandClipboardImages: (() -> Unit)? = null,
    val onClipboardItemClick: ((String) -> Unit)? = null,
    val onOpenClipboard: (() -> Unit)? = null,
    val onLogoClick: (() -> Unit)? = null,
    val onLeadingAction: (() -> Unit)? = null,
    val onReorderToolbar: ((List<String>) -> Unit)? = null,
    val onEditQuickActions: (() -> Unit)? = null,
    val onSaveQuickActions: (() -> Unit)? = null,
    val onHideKeyboard: (() -> Unit)? = null,
)
