package com.melrorio.xime.platform

import java.util.Locale

/** The maker of the device, from Build.MANUFACTURER / BRAND. The order matters to callers keyed on ordinal. */
enum class DeviceVendor {
    OTHER, XIAOMI, HUAWEI, HONOR, OPPO, VIVO, SAMSUNG;

    companion object {
        fun of(manufacturer: String?, brand: String?): DeviceVendor {
            val names = listOfNotNull(manufacturer, brand).map { it.lowercase(Locale.ROOT) }
            fun any(vararg keys: String) = names.any { name -> keys.any { name.contains(it) } }
            return when {
                any("xiaomi", "redmi", "poco") -> XIAOMI
                any("huawei") -> HUAWEI
                any("honor") -> HONOR
                any("oppo", "oneplus", "realme") -> OPPO
                any("vivo", "iqoo") -> VIVO
                any("samsung") -> SAMSUNG
                else -> OTHER
            }
        }
    }
}
