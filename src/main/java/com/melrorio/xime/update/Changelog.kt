package com.melrorio.xime.update

/** The general changelog card shown after an update when the release list can't be had. */
object Changelog {
    private const val GENERAL = "## 常规更新\n\n- 修复了一些问题，提升了稳定性。\n- 词库和模型会在后台按需更新。"

    fun generalChangelogText(): String = GENERAL
}
