/*
 * Builds the candidate-model catalog from the recorded digest and byte count of t9_ngram.lm, so
 * the version name, download address and checked size all follow that one record.
 */
package com.melrorio.xime.model

/** Candidate (prediction) models: each lands in filesDir/rime, where the Rime schemas read it. */
object CandidateModelCatalog {
    /**
     * The getValue and first() calls throw while the object loads if no t9_ngram.lm record exists.
     */
    @JvmField
    val models: List<ModelInfo> = EARLIER_BUNDLED_FILES.getValue("t9_ngram.lm").first().let { (sha, bytes) ->
        listOf(
            ModelInfo(
                "t9-ngram", "九键整句模型", "九键拼音按整句出字用的语言模型。", ModelCategory.CANDIDATE,
                listOf(
                    ModelVersion(
                        version = sha.take(8),
                        files = listOf(ModelFile("t9_ngram.lm", "https://downloads.example/models/t9-ngram-${sha.take(8)}-t9_ngram.lm", sha, bytes)),
                        size = "104.6 MB",
                    ),
                ),
            ),
        )
    }
}
