/*
 * Renders one settings destination inside a navigation host: the integer fixed at construction
 * picks a branch of a single when, and that branch composes one screen, handing it callbacks that
 * each wrap the held NavHostController. The navigation host calls invoke with the back-stack entry
 * and the composer. The branch reads any route arguments it needs from the entry's Bundle, builds
 * its callbacks, and passes them to the screen composable, which fires them later. Some branches
 * compose nothing when a required string argument is missing, while others substitute a default.
 * Callbacks live in the composer's slot table, so each branch must read and write its slots in the
 * same order on every recomposition.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import androidx.navigation.NavHostController
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function4
import kotlin.text.`StringsKt__StringsKt$$ExternalSyntheticLambda0`

/**
 * Navigation destination content for the settings screens; [switching_field] selects the destination.
 * Every navigation callback is remembered and recreated whenever the controller instance changes.
 */
@Suppress("UNCHECKED_CAST")
class SettingsScreenLambda27(
    val navController: NavHostController,
    val switching_field: Int
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    /**
     * switching_field is a val, so one instance always takes the same branch, and the sequence of
     * slot reads it performs stays stable across recompositions. Values 0 to 28 each have their
     * own branch. Any other value, negatives included, reaches the else branch at the end and
     * shows the setup guide. Every navHostControllerN local below is only an alias of the
     * navController field.
     */
    override fun invoke(animatedContent: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, i: Int) {
        // Each callback comes from a class constructed with the controller and a small selector
        // number. A selector only means something together with its class: for example, 16 is used
        // below with three different classes, and those build unrelated objects.
        when (switching_field) {
            0 -> {
                // Sets LocalSettingsSearchAnchors to false for everything composed inside this
                // provider. The content is a remembered composable lambda built around
                // navController. The first constant passed to rememberComposableLambda is its slot
                // key and must stay unchanged for the lambda to be reused across recompositions
                // rather than rebuilt.
                CompositionLocalProvider(
                    LocalSettingsSearchAnchors.provides(false),
                    rememberComposableLambda(-1162334013, true, `StringsKt__StringsKt$$ExternalSyntheticLambda0`(8, navController), composer, 54),
                    composer,
                    56
                )
            }
            1 -> {
                // The tab index is the only value this branch takes from the route, and it is read
                // before any slot is touched. Reading a Bundle does not affect the slot order.
                val bundleArguments2 = it.arguments
                // Bundle.getInt returns 0 when the key is absent, and coerceIn clamps the result
                // to 0..2. For example, 5 becomes 2, -1 becomes 0, and a null Bundle also gives 0,
                // so MarketHubContent never sees an index outside that range.
                val iCoerceIn = if (bundleArguments2 != null) bundleArguments2.getInt("tab").coerceIn(0, 2) else 0
                // Empty is the sentinel that rememberedValue returns for a slot that has never
                // been written. Seeing it is what makes the first composition build every
                // callback.
                val companion = Composer.Companion
                val navHostController = navController
                // changedInstance compares the controller by identity with the value stored in its
                // own slot, then stores the new one. It returns true on the first composition and
                // whenever a different controller object arrives.
                val changedInstance = composer.changedInstance(navHostController)
                // rememberedValue reads the slot that follows the one changedInstance just used.
                // Each callback therefore occupies a pair of slots, and this branch uses eight
                // such pairs in a fixed sequence.
                var objRememberedValue = composer.rememberedValue()
                // The callback is rebuilt on either condition, so the object it captured is always
                // the current controller. updateRememberedValue writes the new object back into
                // the same slot that rememberedValue just read.
                if (changedInstance || objRememberedValue === companion.Empty) {
                    objRememberedValue = SettingsScreenLambda12(navHostController, 8)
                    composer.updateRememberedValue(objRememberedValue)
                }
                // The cast is unchecked because of the Suppress annotation. If the slot held
                // something that is not a Function0, the cast would throw ClassCastException here
                // rather than inside the screen.
                val function0 = objRememberedValue as Function0<Unit>
                val navHostController2 = navController
                val changedInstance2 = composer.changedInstance(navHostController2)
                var objRememberedValue2 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue2 === companion.Empty) {
                    // These three one-argument callbacks come from SettingsScreenLambda7 with
                    // selectors 4, 5 and 6. The zero-argument callbacks in this branch all come
                    // from SettingsScreenLambda12.
                    objRememberedValue2 = SettingsScreenLambda7(navHostController2, 4)
                    composer.updateRememberedValue(objRememberedValue2)
                }
                // Function1<Any?, Unit> accepts an argument of any type, so nothing here checks
                // the type that MarketHubContent passes to this callback.
                val function1 = objRememberedValue2 as Function1<Any?, Unit>
                val navHostController3 = navController
                val changedInstance3 = composer.changedInstance(navHostController3)
                var objRememberedValue3 = composer.rememberedValue()
                if (changedInstance3 || objRememberedValue3 === companion.Empty) {
                    objRememberedValue3 = SettingsScreenLambda7(navHostController3, 5)
                    composer.updateRememberedValue(objRememberedValue3)
                }
                val function12 = objRememberedValue3 as Function1<Any?, Unit>
                val navHostController4 = navController
                val changedInstance4 = composer.changedInstance(navHostController4)
                var objRememberedValue4 = composer.rememberedValue()
                if (changedInstance4 || objRememberedValue4 === companion.Empty) {
                    objRememberedValue4 = SettingsScreenLambda7(navHostController4, 6)
                    composer.updateRememberedValue(objRememberedValue4)
                }
                val function13 = objRememberedValue4 as Function1<Any?, Unit>
                val navHostController5 = navController
                val changedInstance5 = composer.changedInstance(navHostController5)
                var objRememberedValue5 = composer.rememberedValue()
                if (changedInstance5 || objRememberedValue5 === companion.Empty) {
                    // Selectors 10, 11, 12 and 13 follow. Because every pair compares the same
                    // controller, a new controller instance rebuilds all eight callbacks in one
                    // recomposition.
                    objRememberedValue5 = SettingsScreenLambda12(navHostController5, 10)
                    composer.updateRememberedValue(objRememberedValue5)
                }
                val function02 = objRememberedValue5 as Function0<Unit>
                val navHostController6 = navController
                val changedInstance6 = composer.changedInstance(navHostController6)
                var objRememberedValue6 = composer.rememberedValue()
                if (changedInstance6 || objRememberedValue6 === companion.Empty) {
                    objRememberedValue6 = SettingsScreenLambda12(navHostController6, 11)
                    composer.updateRememberedValue(objRememberedValue6)
                }
                val function03 = objRememberedValue6 as Function0<Unit>
                val navHostController7 = navController
                val changedInstance7 = composer.changedInstance(navHostController7)
                var objRememberedValue7 = composer.rememberedValue()
                if (changedInstance7 || objRememberedValue7 === companion.Empty) {
                    objRememberedValue7 = SettingsScreenLambda12(navHostController7, 12)
                    composer.updateRememberedValue(objRememberedValue7)
                }
                val function04 = objRememberedValue7 as Function0<Unit>
                val navHostController8 = navController
                val changedInstance8 = composer.changedInstance(navHostController8)
                var objRememberedValue8 = composer.rememberedValue()
                if (changedInstance8 || objRememberedValue8 === companion.Empty) {
                    objRememberedValue8 = SettingsScreenLambda12(navHostController8, 13)
                    composer.updateRememberedValue(objRememberedValue8)
                }
                // Arguments are positional: one zero-argument callback, then the three
                // one-argument callbacks, then four more zero-argument callbacks, then the clamped
                // tab index. Swapping two callbacks of the same type would still compile but would
                // wire the wrong action to the screen.
                GuideText.MarketHubContent(function0, function1, function12, function13, function02, function03, function04, objRememberedValue8 as Function0<Unit>, iCoerceIn, composer, 0)
            }
            2 -> {
                val navHostController9 = navController
                // A single callback is remembered here, built with selector 19 of the
                // NavController lambda class.
                val changedInstance = composer.changedInstance(navHostController9)
                var objRememberedValue9 = composer.rememberedValue()
                // Composer.Empty is the same sentinel that the companion reference reaches in
                // other branches.
                if (changedInstance || objRememberedValue9 === Composer.Empty) {
                    objRememberedValue9 = `NavController$$ExternalSyntheticLambda1`(navHostController9, 19)
                    composer.updateRememberedValue(objRememberedValue9)
                }
                // ModelLocalContent receives only this callback; no route argument is read in this
                // branch.
                GuideText.ModelLocalContent(objRememberedValue9 as Function0<Unit>, composer, 0)
            }
            3 -> {
                // A null Bundle leaves this branch composing nothing, and the destination shows an
                // empty area.
                val bundleArguments3 = it.arguments
                if (bundleArguments3 != null) {
                    val string2 = bundleArguments3.getString("schemeId")
                    // A missing schemeId also composes nothing. Because the remember pair sits
                    // inside these checks, no slot is read or written in that case.
                    if (string2 != null) {
                        val navHostController10 = navController
                        val changedInstance = composer.changedInstance(navHostController10)
                        var objRememberedValue10 = composer.rememberedValue()
                        if (changedInstance || objRememberedValue10 === Composer.Empty) {
                            objRememberedValue10 = `NavController$$ExternalSyntheticLambda1`(navHostController10, 13)
                            composer.updateRememberedValue(objRememberedValue10)
                        }
                        // MarketSchemeDetailContent takes an int and the composer before the id
                        // and the callback. This is a different order from the screens that take
                        // the composer near the end, so arguments must be matched to each
                        // signature separately.
                        GuideText.MarketSchemeDetailContent(0, composer, string2, objRememberedValue10 as Function0<Unit>)
                    }
                }
            }
            4 -> {
                // Same rule as the previous branch: without a Bundle, nothing is composed.
                val bundleArguments4 = it.arguments
                if (bundleArguments4 != null) {
                    val string3 = bundleArguments4.getString("modelId")
                    // A missing modelId skips the screen and its remembered callback entirely.
                    if (string3 != null) {
                        val navHostController11 = navController
                        val changedInstance = composer.changedInstance(navHostController11)
                        var objRememberedValue11 = composer.rememberedValue()
                        if (changedInstance || objRememberedValue11 === Composer.Empty) {
                            // SettingsScreenLambda1 with selector 21 builds the only callback for
                            // the model detail screen.
                            objRememberedValue11 = SettingsScreenLambda1(navHostController11, 21)
                            composer.updateRememberedValue(objRememberedValue11)
                        }
                        GuideText.MarketModelDetailContent(0, composer, string3, objRememberedValue11 as Function0<Unit>)
                    }
                }
            }
            5 -> {
                // A null Bundle composes nothing here, as in the other detail branches.
                val bundleArguments5 = it.arguments
                if (bundleArguments5 != null) {
                    val string4 = bundleArguments5.getString("pluginId")
                    // Both remember pairs sit inside this check, so a missing pluginId skips both
                    // of them along with the screen.
                    if (string4 != null) {
                        val companion2 = Composer.Companion
                        val navHostController12 = navController
                        val changedInstance = composer.changedInstance(navHostController12)
                        var objRememberedValue12 = composer.rememberedValue()
                        if (changedInstance || objRememberedValue12 === companion2.Empty) {
                            // The first pair yields a zero-argument callback from
                            // SettingsScreenLambda1 with selector 24.
                            objRememberedValue12 = SettingsScreenLambda1(navHostController12, 24)
                            composer.updateRememberedValue(objRememberedValue12)
                        }
                        val function05 = objRememberedValue12 as Function0<Unit>
                        val navHostController13 = navController
                        val changedInstance1 = composer.changedInstance(navHostController13)
                        var objRememberedValue13 = composer.rememberedValue()
                        if (changedInstance1 || objRememberedValue13 === companion2.Empty) {
                            // The second pair yields a one-argument callback from
                            // SettingsScreenLambda7 with selector 11. Its order after the first
                            // pair must be kept, because slots are positional.
                            objRememberedValue13 = SettingsScreenLambda7(navHostController13, 11)
                            composer.updateRememberedValue(objRememberedValue13)
                        }
                        // The plugin id string comes first after the composer, then the
                        // zero-argument callback, then the one-argument callback.
                        GuideText.PluginDetailContent(0, composer, string4, function05, objRememberedValue13 as Function1<Any?, Unit>)
                    }
                }
            }
            6 -> {
                // This branch remembers six callbacks. Four come from the NavController lambda
                // class with selectors 20, 22, 23 and 24, and two come from SettingsScreenLambda7
                // with selectors 2 and 3.
                val companion3 = Composer.Companion
                val navHostController14 = navController
                val changedInstance = composer.changedInstance(navHostController14)
                var objRememberedValue14 = composer.rememberedValue()
                if (changedInstance || objRememberedValue14 === companion3.Empty) {
                    objRememberedValue14 = `NavController$$ExternalSyntheticLambda1`(navHostController14, 20)
                    composer.updateRememberedValue(objRememberedValue14)
                }
                val function06 = objRememberedValue14 as Function0<Unit>
                val navHostController15 = navController
                val changedInstance1 = composer.changedInstance(navHostController15)
                var objRememberedValue15 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue15 === companion3.Empty) {
                    objRememberedValue15 = `NavController$$ExternalSyntheticLambda1`(navHostController15, 22)
                    composer.updateRememberedValue(objRememberedValue15)
                }
                val function07 = objRememberedValue15 as Function0<Unit>
                val navHostController16 = navController
                val changedInstance2 = composer.changedInstance(navHostController16)
                var objRememberedValue16 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue16 === companion3.Empty) {
                    // The two one-argument callbacks are built between the first two and the last
                    // two zero-argument ones. The argument list below mirrors that order.
                    objRememberedValue16 = SettingsScreenLambda7(navHostController16, 2)
                    composer.updateRememberedValue(objRememberedValue16)
                }
                val function14 = objRememberedValue16 as Function1<Any?, Unit>
                val navHostController17 = navController
                val changedInstance3 = composer.changedInstance(navHostController17)
                var objRememberedValue17 = composer.rememberedValue()
                if (changedInstance3 || objRememberedValue17 === companion3.Empty) {
                    objRememberedValue17 = SettingsScreenLambda7(navHostController17, 3)
                    composer.updateRememberedValue(objRememberedValue17)
                }
                val function15 = objRememberedValue17 as Function1<Any?, Unit>
                val navHostController18 = navController
                val changedInstance4 = composer.changedInstance(navHostController18)
                var objRememberedValue18 = composer.rememberedValue()
                if (changedInstance4 || objRememberedValue18 === companion3.Empty) {
                    objRememberedValue18 = `NavController$$ExternalSyntheticLambda1`(navHostController18, 23)
                    composer.updateRememberedValue(objRememberedValue18)
                }
                val function08 = objRememberedValue18 as Function0<Unit>
                val navHostController19 = navController
                val changedInstance5 = composer.changedInstance(navHostController19)
                var objRememberedValue19 = composer.rememberedValue()
                if (changedInstance5 || objRememberedValue19 === companion3.Empty) {
                    objRememberedValue19 = `NavController$$ExternalSyntheticLambda1`(navHostController19, 24)
                    composer.updateRememberedValue(objRememberedValue19)
                }
                // The order is two zero-argument callbacks, two one-argument callbacks, then two
                // more zero-argument callbacks. Reordering the remember blocks without reordering
                // these arguments would still compile but would wire the wrong actions.
                PluginsSettingsContent(function06, function07, function14, function15, function08, objRememberedValue19 as Function0<Unit>, composer, 0)
            }
            7 -> {
                val navHostController20 = navController
                // One remembered callback, selector 16 of the NavController lambda class, for
                // TypingStatsScreen.
                val changedInstance = composer.changedInstance(navHostController20)
                var objRememberedValue20 = composer.rememberedValue()
                if (changedInstance || objRememberedValue20 === Composer.Empty) {
                    objRememberedValue20 = `NavController$$ExternalSyntheticLambda1`(navHostController20, 16)
                    composer.updateRememberedValue(objRememberedValue20)
                }
                PluginEntries.TypingStatsScreen(objRememberedValue20 as Function0<Unit>, composer, 0)
            }
            8 -> {
                val bundleArguments6 = it.arguments
                // Unlike branch 5, a missing Bundle or pluginId does not skip the screen. The
                // elvis operator turns either into an empty string, so PluginSettingsContent is
                // composed every time, possibly with an empty id.
                val string = bundleArguments6?.getString("pluginId") ?: ""
                val navHostController21 = navController
                val changedInstance = composer.changedInstance(navHostController21)
                var objRememberedValue21 = composer.rememberedValue()
                if (changedInstance || objRememberedValue21 === Composer.Empty) {
                    // SettingsScreenLambda1 with selector 16 is unrelated to the selector 16 used
                    // with the NavController lambda class in branch 7.
                    objRememberedValue21 = SettingsScreenLambda1(navHostController21, 16)
                    composer.updateRememberedValue(objRememberedValue21)
                }
                // The int and composer come before the id and the callback, as in the detail
                // screens.
                PluginSettingsContent(0, composer, string, objRememberedValue21 as Function0<Unit>)
            }
            9 -> {
                // Two zero-argument callbacks from SettingsScreenLambda12, selectors 5 and 6, in
                // that order.
                val companion4 = Composer.Companion
                val navHostController22 = navController
                val changedInstance = composer.changedInstance(navHostController22)
                var objRememberedValue22 = composer.rememberedValue()
                if (changedInstance || objRememberedValue22 === companion4.Empty) {
                    objRememberedValue22 = SettingsScreenLambda12(navHostController22, 5)
                    composer.updateRememberedValue(objRememberedValue22)
                }
                val function09 = objRememberedValue22 as Function0<Unit>
                val navHostController23 = navController
                val changedInstance1 = composer.changedInstance(navHostController23)
                var objRememberedValue23 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue23 === companion4.Empty) {
                    objRememberedValue23 = SettingsScreenLambda12(navHostController23, 6)
                    composer.updateRememberedValue(objRememberedValue23)
                }
                // The first argument is the selector 5 callback and the second is the selector 6
                // callback. Keep this pairing if either block moves.
                PerformanceSettingsContent(function09, objRememberedValue23 as Function0<Unit>, composer, 0)
            }
            10 -> {
                val navHostController24 = navController
                // The single callback here comes from SettingsScreenLambda9 with selector 1.
                val changedInstance = composer.changedInstance(navHostController24)
                var objRememberedValue24 = composer.rememberedValue()
                if (changedInstance || objRememberedValue24 === Composer.Empty) {
                    objRememberedValue24 = SettingsScreenLambda9(navHostController24, 1)
                    composer.updateRememberedValue(objRememberedValue24)
                }
                GuideText.KeyEffectSettingsContent(objRememberedValue24 as Function0<Unit>, composer, 0)
            }
            11 -> {
                // The zero-argument callback comes from the NavController lambda class with
                // selector 5, and the one-argument callback from SettingsScreenLambda7 with
                // selector 1.
                val companion5 = Composer.Companion
                val navHostController25 = navController
                val changedInstance = composer.changedInstance(navHostController25)
                var objRememberedValue25 = composer.rememberedValue()
                if (changedInstance || objRememberedValue25 === companion5.Empty) {
                    objRememberedValue25 = `NavController$$ExternalSyntheticLambda1`(navHostController25, 5)
                    composer.updateRememberedValue(objRememberedValue25)
                }
                val function010 = objRememberedValue25 as Function0<Unit>
                val navHostController26 = navController
                val changedInstance1 = composer.changedInstance(navHostController26)
                var objRememberedValue26 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue26 === companion5.Empty) {
                    objRememberedValue26 = SettingsScreenLambda7(navHostController26, 1)
                    composer.updateRememberedValue(objRememberedValue26)
                }
                val function16 = objRememberedValue26 as Function1<Any?, Unit>
                // The page argument is read after the slots are settled. Because reading the
                // Bundle touches no slot, this placement has no effect on remember order.
                val arguments = it.arguments
                // page is passed through as is: it is null when either the Bundle or the key is
                // missing, with no default substituted.
                LayoutDisplaySettingsContent(0, composer, if (arguments != null) arguments.getString("page") else null, function010, function16)
            }
            12 -> {
                val navHostController27 = navController
                // SettingsScreenLambda1 with selector 14 builds the single callback for
                // GlideContributeScreen.
                val changedInstance = composer.changedInstance(navHostController27)
                var objRememberedValue27 = composer.rememberedValue()
                if (changedInstance || objRememberedValue27 === Composer.Empty) {
                    objRememberedValue27 = SettingsScreenLambda1(navHostController27, 14)
                    composer.updateRememberedValue(objRememberedValue27)
                }
                // Both parameters after the callback are passed as null.
                GlideContributeScreen(objRememberedValue27 as Function0<Unit>, null, null, composer, 0)
            }
            13 -> {
                val navHostController28 = navController
                // The only callback here is SettingsScreenLambda12 with selector 4.
                val changedInstance = composer.changedInstance(navHostController28)
                var objRememberedValue28 = composer.rememberedValue()
                if (changedInstance || objRememberedValue28 === Composer.Empty) {
                    objRememberedValue28 = SettingsScreenLambda12(navHostController28, 4)
                    composer.updateRememberedValue(objRememberedValue28)
                }
                PluginEntries.SmartPredictionSettingsContent(objRememberedValue28 as Function0<Unit>, composer, 0)
            }
            14 -> {
                // Three callbacks follow: SettingsScreenLambda12 with selector 15,
                // SettingsScreenLambda7 with selector 7, then SettingsScreenLambda12 with selector
                // 16.
                val companion6 = Composer.Companion
                val navHostController29 = navController
                val changedInstance = composer.changedInstance(navHostController29)
                var objRememberedValue29 = composer.rememberedValue()
                if (changedInstance || objRememberedValue29 === companion6.Empty) {
                    objRememberedValue29 = SettingsScreenLambda12(navHostController29, 15)
                    composer.updateRememberedValue(objRememberedValue29)
                }
                val function011 = objRememberedValue29 as Function0<Unit>
                val navHostController30 = navController
                val changedInstance1 = composer.changedInstance(navHostController30)
                var objRememberedValue30 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue30 === companion6.Empty) {
                    objRememberedValue30 = SettingsScreenLambda7(navHostController30, 7)
                    composer.updateRememberedValue(objRememberedValue30)
                }
                val function17 = objRememberedValue30 as Function1<Any?, Unit>
                val navHostController31 = navController
                val changedInstance2 = composer.changedInstance(navHostController31)
                var objRememberedValue31 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue31 === companion6.Empty) {
                    objRememberedValue31 = SettingsScreenLambda12(navHostController31, 16)
                    composer.updateRememberedValue(objRememberedValue31)
                }
                // The argument order matches the remember order: zero-argument, one-argument,
                // zero-argument.
                PluginEntries.SpeechToTextSettingsContent(function011, function17, objRememberedValue31 as Function0<Unit>, composer, 0)
            }
            15 -> {
                val navHostController32 = navController
                // SettingsScreenLambda12 with selector 1 is the only callback for the hardware
                // keyboard screen.
                val changedInstance = composer.changedInstance(navHostController32)
                var objRememberedValue32 = composer.rememberedValue()
                if (changedInstance || objRememberedValue32 === Composer.Empty) {
                    objRememberedValue32 = SettingsScreenLambda12(navHostController32, 1)
                    composer.updateRememberedValue(objRememberedValue32)
                }
                GuideText.HardwareKeyboardSettingsContent(objRememberedValue32 as Function0<Unit>, composer, 0)
            }
            16 -> {
                // Three zero-argument callbacks from SettingsScreenLambda1, with selectors 18, 19
                // and 20, are passed in that order.
                val companion7 = Composer.Companion
                val navHostController33 = navController
                val changedInstance = composer.changedInstance(navHostController33)
                var objRememberedValue33 = composer.rememberedValue()
                if (changedInstance || objRememberedValue33 === companion7.Empty) {
                    objRememberedValue33 = SettingsScreenLambda1(navHostController33, 18)
                    composer.updateRememberedValue(objRememberedValue33)
                }
                val function012 = objRememberedValue33 as Function0<Unit>
                val navHostController34 = navController
                val changedInstance1 = composer.changedInstance(navHostController34)
                var objRememberedValue34 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue34 === companion7.Empty) {
                    objRememberedValue34 = SettingsScreenLambda1(navHostController34, 19)
                    composer.updateRememberedValue(objRememberedValue34)
                }
                val function013 = objRememberedValue34 as Function0<Unit>
                val navHostController35 = navController
                val changedInstance2 = composer.changedInstance(navHostController35)
                var objRememberedValue35 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue35 === companion7.Empty) {
                    objRememberedValue35 = SettingsScreenLambda1(navHostController35, 20)
                    composer.updateRememberedValue(objRememberedValue35)
                }
                // All three parameters share the type Function0<Unit>, so only their position
                // tells the screen which action is which.
                GuideText.DictionarySettingsContent(function012, function013, objRememberedValue35 as Function0<Unit>, composer, 0)
            }
            17 -> {
                val navHostController36 = navController
                // One callback, SettingsScreenLambda12 with selector 2, for DictContributeScreen.
                val changedInstance = composer.changedInstance(navHostController36)
                var objRememberedValue36 = composer.rememberedValue()
                if (changedInstance || objRememberedValue36 === Composer.Empty) {
                    objRememberedValue36 = SettingsScreenLambda12(navHostController36, 2)
                    composer.updateRememberedValue(objRememberedValue36)
                }
                DictContributeScreen(objRememberedValue36 as Function0<Unit>, composer, 0)
            }
            18 -> {
                val navHostController37 = navController
                // One callback, selector 14 of the NavController lambda class, for the cell
                // dictionary screen.
                val changedInstance = composer.changedInstance(navHostController37)
                var objRememberedValue37 = composer.rememberedValue()
                if (changedInstance || objRememberedValue37 === Composer.Empty) {
                    objRememberedValue37 = `NavController$$ExternalSyntheticLambda1`(navHostController37, 14)
                    composer.updateRememberedValue(objRememberedValue37)
                }
                // The two ints come first, then the composer, the callback and a false flag. These
                // constants are passed unchanged on every composition.
                CellDictionarySettingsContent(0, 2, composer, objRememberedValue37 as Function0<Unit>, false)
            }
            19 -> {
                val navHostController38 = navController
                // One callback, selector 25 of the NavController lambda class, for
                // RimeFileBrowserContent.
                val changedInstance = composer.changedInstance(navHostController38)
                var objRememberedValue38 = composer.rememberedValue()
                if (changedInstance || objRememberedValue38 === Composer.Empty) {
                    objRememberedValue38 = `NavController$$ExternalSyntheticLambda1`(navHostController38, 25)
                    composer.updateRememberedValue(objRememberedValue38)
                }
                RimeFileBrowserContent(objRememberedValue38 as Function0<Unit>, composer, 0)
            }
            20 -> {
                // Two zero-argument callbacks, selectors 28 and 29 of the NavController lambda
                // class, passed in that order.
                val companion8 = Composer.Companion
                val navHostController39 = navController
                val changedInstance = composer.changedInstance(navHostController39)
                var objRememberedValue39 = composer.rememberedValue()
                if (changedInstance || objRememberedValue39 === companion8.Empty) {
                    objRememberedValue39 = `NavController$$ExternalSyntheticLambda1`(navHostController39, 28)
                    composer.updateRememberedValue(objRememberedValue39)
                }
                val function014 = objRememberedValue39 as Function0<Unit>
                val navHostController40 = navController
                val changedInstance1 = composer.changedInstance(navHostController40)
                var objRememberedValue40 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue40 === companion8.Empty) {
                    objRememberedValue40 = `NavController$$ExternalSyntheticLambda1`(navHostController40, 29)
                    composer.updateRememberedValue(objRememberedValue40)
                }
                ClipboardSyncSettingsContent(function014, objRememberedValue40 as Function0<Unit>, composer, 0)
            }
            21 -> {
                // This branch mixes classes: SettingsScreenLambda9 with selector 4 first, then the
                // NavController lambda class with selectors 2 and 3.
                val companion9 = Composer.Companion
                val navHostController41 = navController
                val changedInstance = composer.changedInstance(navHostController41)
                var objRememberedValue41 = composer.rememberedValue()
                if (changedInstance || objRememberedValue41 === companion9.Empty) {
                    objRememberedValue41 = SettingsScreenLambda9(navHostController41, 4)
                    composer.updateRememberedValue(objRememberedValue41)
                }
                val function015 = objRememberedValue41 as Function0<Unit>
                val navHostController42 = navController
                val changedInstance1 = composer.changedInstance(navHostController42)
                var objRememberedValue42 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue42 === companion9.Empty) {
                    objRememberedValue42 = `NavController$$ExternalSyntheticLambda1`(navHostController42, 2)
                    composer.updateRememberedValue(objRememberedValue42)
                }
                val function016 = objRememberedValue42 as Function0<Unit>
                val navHostController43 = navController
                val changedInstance2 = composer.changedInstance(navHostController43)
                var objRememberedValue43 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue43 === companion9.Empty) {
                    objRememberedValue43 = `NavController$$ExternalSyntheticLambda1`(navHostController43, 3)
                    composer.updateRememberedValue(objRememberedValue43)
                }
                // The SettingsScreenLambda9 callback fills the first parameter, and the other two
                // follow in selector order.
                ClipboardPanelSettingsContent(function015, function016, objRememberedValue43 as Function0<Unit>, composer, 0)
            }
            22 -> {
                val navHostController44 = navController
                // One callback, selector 18 of the NavController lambda class, for
                // ClipboardGroupSettingsContent.
                val changedInstance = composer.changedInstance(navHostController44)
                var objRememberedValue44 = composer.rememberedValue()
                if (changedInstance || objRememberedValue44 === Composer.Empty) {
                    objRememberedValue44 = `NavController$$ExternalSyntheticLambda1`(navHostController44, 18)
                    composer.updateRememberedValue(objRememberedValue44)
                }
                ClipboardGroupSettingsContent(objRememberedValue44 as Function0<Unit>, composer, 0)
            }
            23 -> {
                val navHostController45 = navController
                // The callback comes from SettingsScreenLambda9 with selector 2.
                val changedInstance = composer.changedInstance(navHostController45)
                var objRememberedValue45 = composer.rememberedValue()
                if (changedInstance || objRememberedValue45 === Composer.Empty) {
                    objRememberedValue45 = SettingsScreenLambda9(navHostController45, 2)
                    composer.updateRememberedValue(objRememberedValue45)
                }
                // Branches 23 and 24 compose the same screen. They differ only in the panel
                // constant, RESIZE here, and in the callback's class.
                GuideText.KeyboardPanelSettingsContent(KeyboardPanelLaunch.Panel.RESIZE, objRememberedValue45 as Function0<Unit>, composer, 6)
            }
            24 -> {
                val navHostController46 = navController
                // Here the callback comes from the NavController lambda class with selector 4, not
                // from SettingsScreenLambda9.
                val changedInstance = composer.changedInstance(navHostController46)
                var objRememberedValue46 = composer.rememberedValue()
                if (changedInstance || objRememberedValue46 === Composer.Empty) {
                    objRememberedValue46 = `NavController$$ExternalSyntheticLambda1`(navHostController46, 4)
                    composer.updateRememberedValue(objRememberedValue46)
                }
                // The ARRANGE constant selects the other panel on the same
                // KeyboardPanelSettingsContent screen.
                GuideText.KeyboardPanelSettingsContent(KeyboardPanelLaunch.Panel.ARRANGE, objRememberedValue46 as Function0<Unit>, composer, 6)
            }
            25 -> {
                // The zero-argument callback comes from SettingsScreenLambda1 with selector 28,
                // and the one-argument callback from SettingsScreenLambda7 with selector 12.
                val companion10 = Composer.Companion
                val navHostController47 = navController
                val changedInstance = composer.changedInstance(navHostController47)
                var objRememberedValue47 = composer.rememberedValue()
                if (changedInstance || objRememberedValue47 === companion10.Empty) {
                    objRememberedValue47 = SettingsScreenLambda1(navHostController47, 28)
                    composer.updateRememberedValue(objRememberedValue47)
                }
                val function017 = objRememberedValue47 as Function0<Unit>
                val navHostController48 = navController
                val changedInstance1 = composer.changedInstance(navHostController48)
                var objRememberedValue48 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue48 === companion10.Empty) {
                    objRememberedValue48 = SettingsScreenLambda7(navHostController48, 12)
                    composer.updateRememberedValue(objRememberedValue48)
                }
                // The int and composer come first, then the zero-argument and one-argument
                // callbacks.
                GuideText.OtherSettingsContent(0, composer, function017, objRememberedValue48 as Function1<Any?, Unit>)
            }
            26 -> {
                // Six zero-argument callbacks come from the NavController lambda class with
                // selectors 6, 7, 8, 9, 11 and 12, all remembered in this order.
                val companion11 = Composer.Companion
                val navHostController49 = navController
                val changedInstance = composer.changedInstance(navHostController49)
                var objRememberedValue49 = composer.rememberedValue()
                if (changedInstance || objRememberedValue49 === companion11.Empty) {
                    objRememberedValue49 = `NavController$$ExternalSyntheticLambda1`(navHostController49, 6)
                    composer.updateRememberedValue(objRememberedValue49)
                }
                val function018 = objRememberedValue49 as Function0<Unit>
                val navHostController50 = navController
                val changedInstance1 = composer.changedInstance(navHostController50)
                var objRememberedValue50 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue50 === companion11.Empty) {
                    objRememberedValue50 = `NavController$$ExternalSyntheticLambda1`(navHostController50, 7)
                    composer.updateRememberedValue(objRememberedValue50)
                }
                val function019 = objRememberedValue50 as Function0<Unit>
                val navHostController51 = navController
                val changedInstance2 = composer.changedInstance(navHostController51)
                var objRememberedValue51 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue51 === companion11.Empty) {
                    objRememberedValue51 = `NavController$$ExternalSyntheticLambda1`(navHostController51, 8)
                    composer.updateRememberedValue(objRememberedValue51)
                }
                val function020 = objRememberedValue51 as Function0<Unit>
                val navHostController52 = navController
                val changedInstance3 = composer.changedInstance(navHostController52)
                var objRememberedValue52 = composer.rememberedValue()
                if (changedInstance3 || objRememberedValue52 === companion11.Empty) {
                    objRememberedValue52 = `NavController$$ExternalSyntheticLambda1`(navHostController52, 9)
                    composer.updateRememberedValue(objRememberedValue52)
                }
                val function021 = objRememberedValue52 as Function0<Unit>
                val navHostController53 = navController
                val changedInstance4 = composer.changedInstance(navHostController53)
                var objRememberedValue53 = composer.rememberedValue()
                if (changedInstance4 || objRememberedValue53 === companion11.Empty) {
                    objRememberedValue53 = `NavController$$ExternalSyntheticLambda1`(navHostController53, 11)
                    composer.updateRememberedValue(objRememberedValue53)
                }
                val function022 = objRememberedValue53 as Function0<Unit>
                val navHostController54 = navController
                val changedInstance5 = composer.changedInstance(navHostController54)
                var objRememberedValue54 = composer.rememberedValue()
                if (changedInstance5 || objRememberedValue54 === companion11.Empty) {
                    objRememberedValue54 = `NavController$$ExternalSyntheticLambda1`(navHostController54, 12)
                    composer.updateRememberedValue(objRememberedValue54)
                }
                // Every parameter is Function0<Unit>, so the compiler cannot catch a mix-up. The
                // position of each callback is the only link to its action on the language screen.
                GuideText.LanguageSettingsContent(function018, function019, function020, function021, function022, objRememberedValue54 as Function0<Unit>, composer, 0)
            }
            27 -> {
                val navHostController55 = navController
                // One callback, selector 17 of the NavController lambda class, for
                // BackupSettingsContent.
                val changedInstance = composer.changedInstance(navHostController55)
                var objRememberedValue55 = composer.rememberedValue()
                if (changedInstance || objRememberedValue55 === Composer.Empty) {
                    objRememberedValue55 = `NavController$$ExternalSyntheticLambda1`(navHostController55, 17)
                    composer.updateRememberedValue(objRememberedValue55)
                }
                BackupSettingsContent(objRememberedValue55 as Function0<Unit>, composer, 0)
            }
            28 -> {
                // Seven zero-argument callbacks from SettingsScreenLambda12 follow, with selectors
                // 22 to 27 and then 29. Each pair re-checks the same controller.
                val companion12 = Composer.Companion
                val navHostController56 = navController
                val changedInstance = composer.changedInstance(navHostController56)
                var objRememberedValue56 = composer.rememberedValue()
                if (changedInstance || objRememberedValue56 === companion12.Empty) {
                    objRememberedValue56 = SettingsScreenLambda12(navHostController56, 22)
                    composer.updateRememberedValue(objRememberedValue56)
                }
                val function023 = objRememberedValue56 as Function0<Unit>
                val navHostController57 = navController
                val changedInstance1 = composer.changedInstance(navHostController57)
                var objRememberedValue57 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue57 === companion12.Empty) {
                    objRememberedValue57 = SettingsScreenLambda12(navHostController57, 23)
                    composer.updateRememberedValue(objRememberedValue57)
                }
                val function024 = objRememberedValue57 as Function0<Unit>
                val navHostController58 = navController
                val changedInstance2 = composer.changedInstance(navHostController58)
                var objRememberedValue58 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue58 === companion12.Empty) {
                    objRememberedValue58 = SettingsScreenLambda12(navHostController58, 24)
                    composer.updateRememberedValue(objRememberedValue58)
                }
                val function025 = objRememberedValue58 as Function0<Unit>
                val navHostController59 = navController
                val changedInstance3 = composer.changedInstance(navHostController59)
                var objRememberedValue59 = composer.rememberedValue()
                if (changedInstance3 || objRememberedValue59 === companion12.Empty) {
                    objRememberedValue59 = SettingsScreenLambda12(navHostController59, 25)
                    composer.updateRememberedValue(objRememberedValue59)
                }
                val function026 = objRememberedValue59 as Function0<Unit>
                val navHostController60 = navController
                val changedInstance4 = composer.changedInstance(navHostController60)
                var objRememberedValue60 = composer.rememberedValue()
                if (changedInstance4 || objRememberedValue60 === companion12.Empty) {
                    objRememberedValue60 = SettingsScreenLambda12(navHostController60, 26)
                    composer.updateRememberedValue(objRememberedValue60)
                }
                val function027 = objRememberedValue60 as Function0<Unit>
                val navHostController61 = navController
                val changedInstance5 = composer.changedInstance(navHostController61)
                var objRememberedValue61 = composer.rememberedValue()
                if (changedInstance5 || objRememberedValue61 === companion12.Empty) {
                    objRememberedValue61 = SettingsScreenLambda12(navHostController61, 27)
                    composer.updateRememberedValue(objRememberedValue61)
                }
                val function028 = objRememberedValue61 as Function0<Unit>
                val navHostController62 = navController
                val changedInstance6 = composer.changedInstance(navHostController62)
                var objRememberedValue62 = composer.rememberedValue()
                if (changedInstance6 || objRememberedValue62 === companion12.Empty) {
                    objRememberedValue62 = SettingsScreenLambda12(navHostController62, 29)
                    composer.updateRememberedValue(objRememberedValue62)
                }
                // Six callbacks fill the first parameters, then null is passed in the seventh
                // position, and the selector 29 callback goes last.
                AboutContent(function023, function024, function025, function026, function027, function028, null, objRememberedValue62 as Function0<Unit>, composer, 0)
            }
            else -> {
                // This branch is the fallback for every switching_field value without its own
                // branch. It builds SettingsScreenLambda1 callbacks with selectors 1 and 2, and a
                // SettingsScreenLambda7 callback with selector 8.
                val companion13 = Composer.Companion
                val navHostController63 = navController
                val changedInstance = composer.changedInstance(navHostController63)
                var objRememberedValue63 = composer.rememberedValue()
                if (changedInstance || objRememberedValue63 === companion13.Empty) {
                    objRememberedValue63 = SettingsScreenLambda1(navHostController63, 1)
                    composer.updateRememberedValue(objRememberedValue63)
                }
                val function029 = objRememberedValue63 as Function0<Unit>
                val navHostController64 = navController
                val changedInstance1 = composer.changedInstance(navHostController64)
                var objRememberedValue64 = composer.rememberedValue()
                if (changedInstance1 || objRememberedValue64 === companion13.Empty) {
                    objRememberedValue64 = SettingsScreenLambda1(navHostController64, 2)
                    composer.updateRememberedValue(objRememberedValue64)
                }
                val function030 = objRememberedValue64 as Function0<Unit>
                val navHostController65 = navController
                val changedInstance2 = composer.changedInstance(navHostController65)
                var objRememberedValue65 = composer.rememberedValue()
                if (changedInstance2 || objRememberedValue65 === companion13.Empty) {
                    objRememberedValue65 = SettingsScreenLambda7(navHostController65, 8)
                    composer.updateRememberedValue(objRememberedValue65)
                }
                // The leading false and the two trailing ints are fixed constants. The three
                // callbacks go in remember order: two zero-argument, then one one-argument.
                PluginEntries.SetupGuideScreen(false, function029, function030, objRememberedValue65 as Function1<Any?, Unit>, composer, 6, 0)
            }
        }
    }
}
