/*
 * Renders the content of one settings destination, chosen by classId, as a Compose content block.
 * For each destination it builds the screen's callback objects from controller, caches them in the
 * composer's remembered slots and passes them to the screen composable. A cached callback is
 * rebuilt only when controller differs from the one recorded in the previous composition or when
 * its slot is still empty, so recompositions reuse the same instances. Destination 4 also reads a
 * stored flag from shared preferences once and caches it the same way.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import androidx.navigation.NavHostController

// Content of the settings navigation destinations; classId selects the destination.
class SettingsScreenKtExternalSyntheticLambda64(
    val controller: NavHostController,
    val classId: Int,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    /**
     * Each rememberedValue call reads the next slot in composition order, so within a branch the
     * sequence of changedInstance and rememberedValue calls must be the same on every composition.
     * Reordering these calls or skipping one conditionally would hand a callback the value cached
     * for another.
     */
    @OptIn(InternalComposeApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        // Composer.Empty is what rememberedValue returns for a slot that was never written, so
        // comparing against it detects the first composition of each slot.
        val policy = Composer.Empty
        // Values 0 to 11 each pick a screen; any other value, negative ones included, falls to the
        // else branch.
        when (classId) {
            0 -> {
                // changedInstance compares controller with the instance recorded at this point
                // last time and records the new one. A new controller therefore forces all four
                // callbacks below to be rebuilt, so none keeps a stale controller.
                val firstChanged = composer.changedInstance(controller)
                var first = composer.rememberedValue()
                if (firstChanged || first == policy) {
                    // Selectors 3 to 6 build four separate callbacks, which are passed in that
                    // order as StorageSpaceScreen's four function parameters.
                    first = SettingsScreenKtExternalSyntheticLambda1(controller, 3)
                    composer.updateRememberedValue(first)
                }
                val secondChanged = composer.changedInstance(controller)
                var second = composer.rememberedValue()
                if (secondChanged || second == policy) {
                    second = SettingsScreenKtExternalSyntheticLambda1(controller, 4)
                    composer.updateRememberedValue(second)
                }
                val thirdChanged = composer.changedInstance(controller)
                var third = composer.rememberedValue()
                if (thirdChanged || third == policy) {
                    third = SettingsScreenKtExternalSyntheticLambda1(controller, 5)
                    composer.updateRememberedValue(third)
                }
                val fourthChanged = composer.changedInstance(controller)
                var fourth = composer.rememberedValue()
                if (fourthChanged || fourth == policy) {
                    fourth = SettingsScreenKtExternalSyntheticLambda1(controller, 6)
                    composer.updateRememberedValue(fourth)
                }
                // Remembered values come back typed as Any?, so each one is cast back to Function0
                // before being handed to the screen.
                PluginEntries.StorageSpaceScreen(
                    first as Function0<Unit>,
                    second as Function0<Unit>,
                    third as Function0<Unit>,
                    fourth as Function0<Unit>,
                    composer,
                    0
                )
            }
            1 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda12(controller, 7)
                    composer.updateRememberedValue(action)
                }
                GuideText.LogViewerScreen(action as Function0<Unit>, composer, 0)
            }
            2 -> {
                val firstChanged = composer.changedInstance(controller)
                var first = composer.rememberedValue()
                if (firstChanged || first == policy) {
                    // These selectors belong to SettingsScreenKtExternalSyntheticLambda12, not
                    // Lambda1, so 18 to 21 here are not comparable with the numbers in branch 0.
                    first = SettingsScreenKtExternalSyntheticLambda12(controller, 18)
                    composer.updateRememberedValue(first)
                }
                val secondChanged = composer.changedInstance(controller)
                var second = composer.rememberedValue()
                if (secondChanged || second == policy) {
                    second = SettingsScreenKtExternalSyntheticLambda12(controller, 19)
                    composer.updateRememberedValue(second)
                }
                val thirdChanged = composer.changedInstance(controller)
                var third = composer.rememberedValue()
                if (thirdChanged || third == policy) {
                    third = SettingsScreenKtExternalSyntheticLambda12(controller, 20)
                    composer.updateRememberedValue(third)
                }
                val fourthChanged = composer.changedInstance(controller)
                var fourth = composer.rememberedValue()
                if (fourthChanged || fourth == policy) {
                    fourth = SettingsScreenKtExternalSyntheticLambda12(controller, 21)
                    composer.updateRememberedValue(fourth)
                }
                GuideText.HandwritingSettingsContent(
                    first as Function0<Unit>,
                    second as Function0<Unit>,
                    third as Function0<Unit>,
                    fourth as Function0<Unit>,
                    composer,
                    0
                )
            }
            3 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 26)
                    composer.updateRememberedValue(action)
                }
                // Passes a fixed true as the last argument, whereas branch 4 passes the stored
                // preference instead.
                GuideText.HandwritingTrainingScreen(48, composer, action as Function0<Unit>, true)
            }
            4 -> {
                // Reads the Context provided to this composition, which is used below to open the
                // preferences file.
                val context = composer.consume(LocalContext)
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 15)
                    composer.updateRememberedValue(action)
                }
                // This slot is not keyed on controller, so the preference is read only while the
                // slot is empty. A change to "last_opened" made while this content stays composed
                // is not seen until the content is composed afresh, and a missing key reads as
                // false.
                var lastOpened = composer.rememberedValue()
                if (lastOpened == policy) {
                    lastOpened = context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
                        .getBoolean("last_opened", false)
                    composer.updateRememberedValue(lastOpened)
                }
                // The cached value was written as a Boolean, so this cast matches what was stored.
                GuideText.HandwritingTrainingScreen(48, composer, action as Function0<Unit>, lastOpened as Boolean)
            }
            5 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda12(controller, 3)
                    composer.updateRememberedValue(action)
                }
                PrivacyPolicyContent(action as Function0<Unit>, composer, 0)
            }
            6 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 17)
                    composer.updateRememberedValue(action)
                }
                LicensesContent(action as Function0<Unit>, composer, 0)
            }
            7 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 27)
                    composer.updateRememberedValue(action)
                }
                GuideText.ChineseInputSettingsContent(action as Function0<Unit>, composer, 0)
            }
            8 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 22)
                    composer.updateRememberedValue(action)
                }
                CreditsContent(action as Function0<Unit>, composer, 0)
            }
            9 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    // Selector 3 of SettingsScreenKtExternalSyntheticLambda9 pops the back stack,
                    // so this screen's single action returns to the previous destination.
                    action = SettingsScreenKtExternalSyntheticLambda9(controller, 3)
                    composer.updateRememberedValue(action)
                }
                PluginEntries.ReleaseNotesContent(action as Function0<Unit>, composer, 0)
            }
            10 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    action = SettingsScreenKtExternalSyntheticLambda1(controller, 29)
                    composer.updateRememberedValue(action)
                }
                GuideText.EnglishInputSettingsContent(action as Function0<Unit>, composer, 0)
            }
            11 -> {
                val changed = composer.changedInstance(controller)
                var action = composer.rememberedValue()
                if (changed || action == policy) {
                    // Unlike the other branches, this callback is built by
                    // NavController$$ExternalSyntheticLambda1 from the navigation library, with
                    // controller and selector 15.
                    action = `NavController$$ExternalSyntheticLambda1`(controller, 15)
                    composer.updateRememberedValue(action)
                }
                DoublePinyinSettingsContent(action as Function0<Unit>, composer, 0)
            }
            else -> {
                // Reached for classId 12 and any value outside 0 to 11. Builds two keyed callbacks
                // with selectors 26 and 27, then passes them to SchemaSettingsContent along with
                // true and the fixed values 384 and 0.
                val firstChanged = composer.changedInstance(controller)
                var first = composer.rememberedValue()
                if (firstChanged || first == policy) {
                    first = `NavController$$ExternalSyntheticLambda1`(controller, 26)
                    composer.updateRememberedValue(first)
                }
                val secondChanged = composer.changedInstance(controller)
                var second = composer.rememberedValue()
                if (secondChanged || second == policy) {
                    second = `NavController$$ExternalSyntheticLambda1`(controller, 27)
                    composer.updateRememberedValue(second)
                }
                PluginEntries.SchemaSettingsContent(
                    first as Function0<Unit>,
                    second as Function0<Unit>,
                    true,
                    composer,
                    384,
                    0
                )
            }
        }
    }
}
