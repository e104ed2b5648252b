package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/** Composable content wrapper; the constructor used decides which screen content is shown. */
class MarketHubScreenKtExternalSyntheticLambda6 private constructor(
    private val classId: Int,
    private val text: String,
    private val callback: Function0<*>,
    private val onChange: Function1<*, *>
) : Function2<Any?, Any?, Any?> {

    /**
     * The changed argument is ignored. Only the parameter order chooses the classId, here 0.
     */
    constructor(text: String, callback: Function0<*>, onChange: Function1<*, *>, changed: Int) :
        this(0, text, callback, onChange)

    /**
     * The same parameters in another order give classId 1, the layout display content.
     */
    constructor(callback: Function0<*>, onChange: Function1<*, *>, text: String, changed: Int) :
        this(1, text, callback, onChange)

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            // updateChangedFlags(1) sets the force bit, so the content recomposes instead of
            // skipping.
            0 -> GuideText.PluginDetailContent(Updater.updateChangedFlags(1), composer as Composer, text, callback,
                    onChange)
            else -> LayoutDisplaySettingsScreenKt.LayoutDisplaySettingsContent(Updater.updateChangedFlags(1),
                    composer as Composer, text, callback, onChange)
        }
        return Unit
    }
}
