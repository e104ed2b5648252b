package com.melrorio.xime.plugin.core.model

/** Where an installed plugin came from. */
enum class PluginSource { SYSTEM, REMOTE, LOCAL }
