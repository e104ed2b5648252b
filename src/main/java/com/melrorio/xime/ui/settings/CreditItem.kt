package com.melrorio.xime.ui.settings

/**
 * 第三方软件声明项
 */
data class CreditItem(
    val name: String,
    val author: String,
    val use: String,
    val license: String?,
    val url: String,
)
