package com.melrorio.xime.viewmodel

import com.melrorio.xime.settings.MarketPluginItem

/** 市场页 UI 状态 */
data class PluginMarketState(
    /** 插件市场数据 */
    val plugins: List<MarketPluginItem>,
    /** 数据来源 */
    val source: String,
    /** 是否正在刷新 */
    val refreshing: Boolean,
    /** 正在安装的插件 ID */
    val installing: String?,
    /** 消息 */
    val message: String?,
)
