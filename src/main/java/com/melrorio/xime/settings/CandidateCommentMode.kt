package com.melrorio.xime.settings

/** When candidates show their comments: only where the strip is wide enough, always, or never. */
enum class CandidateCommentMode(val id: String) {
    AUTO("auto"),
    SHOW("show"),
    HIDE("hide");

    companion object {
        fun fromId(id: String): CandidateCommentMode? = entries.firstOrNull { it.id == id }
    }
}
