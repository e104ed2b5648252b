/*
 * Groups tips under one title, keeping them in list order.
 */
package com.melrorio.xime.ui.settings

data class KeyTipGroup(
    val title: String,
    val tips: List<KeyTip>,
)
