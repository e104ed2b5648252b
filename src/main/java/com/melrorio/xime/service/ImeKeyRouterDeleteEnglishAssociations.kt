/*
 * Looks up English associations for the new pending text, then passes them to the editor update
 * along with owner.
 */
package com.melrorio.xime.service

/**
 * 英文联想删除：按 newPending 取英文联想，
 * 然后回编辑器刷新联想展示。
 */
private suspend fun ImeKeyRouter.deleteEnglishAssociations(
    newPending: String,
    owner: Long,
) {
    val assoc = service.predictionManager.getEnglishAssociations(newPending, 20)
    withEditor {
        updateEnglishAssociationsInEditor(this, owner, newPending, assoc)
    }
}
