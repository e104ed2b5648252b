package com.melrorio.xime.plugin.core.model

/** TRUSTED plugins install without the trust dialog; the rest need the user's consent. */
enum class TrustLevel { TRUSTED, UNTRUSTED }
