package com.melrorio.xime.service

/** Key vibration: as the system's touch feedback setting says, always on, or off. */
enum class HapticMode(val value: String) {
    FollowingSystem("system"),
    Enabled("enabled"),
    Disabled("disabled"),
}
