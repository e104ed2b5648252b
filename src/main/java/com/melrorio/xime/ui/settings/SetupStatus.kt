package com.melrorio.xime.ui.settings

data class SetupStatus(
    val imeEnabled: Boolean,
    val imeSelected: Boolean,
    val preparing: Boolean,
    val schemas: List<*> = emptyList<Any>(),
    val error: String? = null,
    val detail: String? = null,
    /** The wizard step being shown and the schema being prepared, if any. */
    val currentStep: String? = null,
    val preparingSchemaId: String? = null,
    val checkedSteps: List<String> = emptyList(),
) {
    /**
     * Ready needs preparation finished, no error and at least one schema.
     */
    val ready: Boolean get() = !preparing && error == null && schemas.isNotEmpty()
    val complete: Boolean get() = imeEnabled && imeSelected && ready
}
