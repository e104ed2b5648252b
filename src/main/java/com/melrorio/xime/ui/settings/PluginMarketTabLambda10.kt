/*
 * Draws one piece of settings-screen UI, chosen by classId, where every branch is wired to the
 * same action callback. Most branches check the change flags with shouldExecute and then draw a
 * TextButton or IconButton whose content is a precompiled singleton lambda, or else skip the
 * group. The top app bar branches build a second instance of this class, or of
 * TypingStatsScreenLambda0, as their navigation icon. The remaining branches hand action to
 * another composable and make no skip check here.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

// Composable content shared by several settings screens; classId selects which one is drawn.
class PluginMarketTabLambda10(private val classId: Int, private val action: () -> Unit) : Function2<Composer, Int, Unit> {

    // The first argument is ignored.
    constructor(ignored: Int, classId: Int, action: () -> Unit) : this(classId, action)

    /**
     * Compose calls this with the composer and the change flags for this call, so each branch
     * draws exactly one element or delegates it.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        // classId never changes after construction, so an instance draws the same thing on every
        // recomposition; only 0 to 28 have their own branch.
        when (classId) {
      0 -> {
          // The low bit and the two lowest bits of changed drive the skip check: with changed = 2,
          // (changed and 3) is 2, so the second argument is false and the composer may skip; with
          // changed = 3 it is true and the body runs.
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // action becomes the click handler, and the label comes from a static singleton
            // lambda, so no new content lambda is allocated on recomposition.
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$372132004`, composer, 805306368, 510)
          } else {
            // When the body is skipped, this keeps what the group drew last time and moves the
            // composer past it, so the composition's slots stay aligned.
            composer.skipToGroupEnd()
          }
  }
          1 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // Same pattern as the TextButton branches, but as an icon button whose icon is a
            // singleton lambda.
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_281719504`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          2 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // The title is a singleton lambda. The navigation icon is a new instance with classId
            // 3, kept by rememberComposableLambda under a fixed key so it is reused across
            // recompositions. The bar colours come from the current scheme's surface and
            // onSurface, with 0L passed for the other colour arguments.
            AppBarKt.TopAppBar_GHTll3U(`ComposableSingletons$SettingsSearchKt`.`_lambda$_586860721`, null, Thread_jvmKt.rememberComposableLambda(-594859695, PluginMarketTabLambda10(3, action), composer), null, 0f, null, CardKt.topAppBarColors_5tl4gsc((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface, 0L, 0L, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, 0L, composer, 54), composer, 390, 186)
          } else {
            composer.skipToGroupEnd()
          }
  }
          3 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This is the navigation icon built by branch 2, so pressing it runs the action that
            // was given to the bar.
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$312076271`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          4 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_720202130`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          5 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This follows branch 2 under its own key, but the title differs and the navigation
            // icon comes from branch 7.
            AppBarKt.TopAppBar_GHTll3U(`ComposableSingletons$SettingsSearchKt`.`lambda$1935114891`, null, Thread_jvmKt.rememberComposableLambda(-1887512759, PluginMarketTabLambda10(7, action), composer), null, 0f, null, CardKt.topAppBarColors_5tl4gsc((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface, 0L, 0L, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, 0L, composer, 54), composer, 390, 186)
          } else {
            composer.skipToGroupEnd()
          }
  }
          6 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_1387541391`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          7 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This is the navigation icon that branch 5 builds, sharing its action.
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_1736512021`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          8 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_775828477`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          9 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$670752389`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          10 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$819433345`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          11 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$234069908`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          12 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This is the only branch that passes a modifier: the test tag lets UI tests find this
            // save button by the string "symbol-unsaved-save".
            CardKt.TextButton(action, Modifier.testTag("symbol-unsaved-save"), false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_1015934821`, composer, 805306416, 508)
          } else {
            composer.skipToGroupEnd()
          }
  }
          13 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$507377159`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          14 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This follows branch 2 under another key, with the navigation icon taken from branch
            // 16.
            AppBarKt.TopAppBar_GHTll3U(`ComposableSingletons$SettingsSearchKt`.`lambda$1600782409`, null, Thread_jvmKt.rememberComposableLambda(-1290315701, PluginMarketTabLambda10(16, action), composer), null, 0f, null, CardKt.topAppBarColors_5tl4gsc((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface, 0L, 0L, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, 0L, composer, 54), composer, 390, 186)
          } else {
            composer.skipToGroupEnd()
          }
  }
          15 -> {
          // Nothing is checked here: the branch forwards action along with updateChangedFlags(1)
          // instead of the incoming changed value, so whether to skip is decided inside the called
          // composable.
          PluginEntries.ReleaseNotesContent(action, composer, Updater.updateChangedFlags(1))
  }
          16 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // This is the navigation icon that branch 14 builds.
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_948006679`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          17 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$588950543`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          18 -> {
          // This delegates to the file browser content in the same way as branch 15.
          RimeFileBrowserContent(action, composer, Updater.updateChangedFlags(1))
  }
          19 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$619203332`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          20 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_1168666490`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          21 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.TextButton(action, null, false, null, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$55664252`, composer, 805306368, 510)
          } else {
            composer.skipToGroupEnd()
          }
  }
          22 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`lambda$1078330497`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          23 -> {
          // This delegates to the typing-stats title entry, passing the same forwarded flags.
          TypingStatsTitleEntry(action, composer, Updater.updateChangedFlags(1))
  }
          24 -> {
          TypingStatsTitleEntry(action, composer, Updater.updateChangedFlags(1))
  }
          25 -> {
          TypingStatsSmartRow(action, composer, Updater.updateChangedFlags(1))
  }
          26 -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            CardKt.IconButton(action, null, false, null, null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_57566819`, composer, 1572864, 62)
          } else {
            composer.skipToGroupEnd()
          }
  }
          27 -> {
          // This delegates to the plugin "more" entry with action as its callback.
          PluginEntries.MoreEntry(action, composer, Updater.updateChangedFlags(1))
  }
          28 -> {
          // This delegates to the smart prediction settings content in the same way.
          PluginEntries.SmartPredictionSettingsContent(action, composer, Updater.updateChangedFlags(1))
  }
          else -> {
          if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            // Any classId outside 0 to 28 lands here. It draws a top app bar whose title comes
            // from AboutScreenKt and whose navigation icon is a TypingStatsScreenLambda0 built
            // with action, remembered under its own key.
            AppBarKt.TopAppBar_GHTll3U(AboutScreenKt.`_lambda$_694656208`, null, Thread_jvmKt.rememberComposableLambda(1875468850, TypingStatsScreenLambda0(action, 1, 0.toByte()), composer), null, 0f, null, CardKt.topAppBarColors_5tl4gsc((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface, 0L, 0L, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, 0L, composer, 54), composer, 390, 186)
          } else {
            // This skip is paired with the shouldExecute check above, like every drawing branch.
            composer.skipToGroupEnd()
          }
  }
          }
      }
}
