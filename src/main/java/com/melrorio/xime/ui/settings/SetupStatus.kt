package com.melrorio.xime.ui.settings

data class SetupStatus(
    val imeEnabled: Boolean,
    val imeSelected: Boolean,
    val preparing: Boolean,
    val schemas: List<*>,
    val error: String?,
    val detail: String?,
) {
    /**
     * Ready needs preparation finished, no error and at least one schema.
     */
    val ready: Boolean get() = !preparing && error == null && schemas.isNotEmpty()
    val complete: Boolean get() = imeEnabled && imeSelected && ready
}
