package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import com.melrorio.xime.ui.i18n.invokeComposable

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

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            // The content is composed again in full; the changed flags passed in are not used.
            0 -> invokeComposable(composer as Composer) { GuideText.PluginDetailContent(text, callback as () -> Unit, onChange as (String) -> Unit) }
            else -> invokeComposable(composer as Composer) { LayoutDisplaySettingsContent(text, callback as () -> Unit, onChange as (String) -> Unit) }
        }
        return Unit
    }
}
