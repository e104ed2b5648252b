package com.melrorio.xime.settings

/**
 * 方案市场条目：市场方案 + 本地兼容性判定 + 已安装版本。
 *
 * - [compatible]：本地是否兼容该方案
 * - [minAppVersion]：该方案要求的最低应用版本
 * - [installedVersion]：本地已安装的该方案版本号（未安装则 null）
 */
data class MarketSchemeItem(
    val scheme: MarketScheme,
    val compatible: Boolean,
    val minAppVersion: String,
    val installedVersion: String?,
)
