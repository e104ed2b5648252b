package com.melrorio.xime.plugin.core.api

import java.io.File

/** An icon image shipped inside a plugin package, unpacked at [file]. */
data class PluginIcon(val file: File)
