package com.melrorio.xime.clipboard.sync

/** 设备记录：设备 ID、客户端 ID、名称与令牌哈希。 */
data class HostedDevice(
    val deviceId: String,
    val clientId: String,
    val name: String,
    val tokenHash: String
)
