package com.melrorio.xime.ui.caption

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

/** The caption state that outlives the caption page: the controller handed to the float, and who is alive. */
object CaptionFloat {
    @Volatile
    var controller: CaptionController? = null

    @Volatile
    var pageAlive: Boolean = false

    @Volatile
    var service: CallCaptionService? = null

    /** The caption page while it lives. */
    @Volatile
    var page: CaptionActivity? = null

    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        // The setting is a colon-separated list of component names. A null setting yields false.
        return raw?.split(':')?.any {
            ComponentName.unflattenFromString(it)?.className == CallCaptionService::class.java.name
        } == true
    }
}
