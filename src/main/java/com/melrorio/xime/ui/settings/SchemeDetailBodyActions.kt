/*
 * Tap actions as no-argument functions, where classId picks what a tap does with the three
 * captured values. A tap can pick a scheme version, pass one string to two callbacks, record a
 * user choice in a choice row, or start a scheme download. The captured values change type by
 * branch and are cast on each call, so a mismatched classId throws ClassCastException.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.MarketScheme
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.SchemeVersion
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class SchemeDetailBodyActions(
    private val viewModel: Any,
    private val scheme: Any,
    private val value: Any,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                val localViewModel = viewModel as SchemaMarketViewModel
                val localScheme = scheme as MarketScheme
                // Selects the version using the scheme's id and the version field of the captured
                // SchemeVersion.
                localViewModel.selectVersion(
                    localScheme.id,
                    (value as SchemeVersion).version,
                )
            }
            1 -> {
                val localOnUpdateKeyboardField1 = (viewModel as Function1<String, Unit>)
                val localValue =
                        scheme as String
                // The same string goes to both callbacks, first the one held in viewModel and then
                // the one held in value.
                localOnUpdateKeyboardField1.invoke(localValue)
                (value as Function1<String, Unit>).invoke(localValue)
            }
            // userPicked is set before the callback runs, so anything the callback triggers
            // already sees the choice as made by the user.
            2 -> {
                (viewModel as ChoiceRowScroll).userPicked = true
                (scheme as Function1<String, Unit>).invoke(value as String)
            }
            // Works like branch 2 but passes the layout's id instead of a string held directly.
            3 -> {
                (viewModel as ChoiceRowScroll).userPicked = true
                (scheme as Function1<String, Unit>).invoke((value as InputLayout).id)
            }
            else -> {
                // The scheme version download button in ModelDetailBodyContent builds this action
                // with classId 4, so it lands here and downloads the chosen version.
                val localViewModel = viewModel as SchemaMarketViewModel
                val localScheme = scheme as MarketSchemeItem
                localViewModel.downloadScheme(
                    localScheme,
                    (value as SchemeVersion).version,
                )
            }
        }
    }
}
