package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`

import coil.size.Dimension
import coil.util._Collections
import coil.util._FileSystems

import com.melrorio.xime.R
import com.melrorio.xime.ui.keyboard.T9KeyboardLayoutKtExternalSyntheticLambda72

/**
 * One invoke body serves two roles chosen by switching_field: 0 draws the input section wrapper,
 * and every other value draws the rows inside it. All captured callbacks and the state are passed
 * on unchanged, so both roles see the same values.
 */
class SettingsMainScreenKtExternalSyntheticLambda13(
    val onLanguagesClick: Function0<*>,
    val onLayoutsClick: Function0<*>,
    val onGesturesClick: Function1<*, *>,
    val onHardwareClick: Function0<*>,
    val state: MutableState<*>,
    val switching_field: Int
) : Function3<Any?, Any?, Any?, Unit> {
  override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
    when (switching_field) {
      // Input section wrapper
      0 -> {
          val composer = p2 as GapComposer
          val changed = p3 as Int
          // Skip test on the change flags: changed = 16 gives (16 and 0x11) = 16, so there is no
          // work. Values such as 17 or 0 give a result other than 16, so the body runs. forceBit
          // is bit 0 of the same flags.
          val hasWork = (changed and 0x11) != 16
          val forceBit = changed and 1
          // When shouldExecute returns false, the group must still be closed by skipToGroupEnd so
          // the composer's slot positions stay aligned with the previous composition.
          if (composer.shouldExecute(forceBit, hasWork)) {
              PluginEntries.SettingsSection(
                  _FileSystems.stringResource(composer, R.string.section_input),
                  "\u8f93\u5165",
                  Thread_jvmKt.rememberComposableLambda(
                      2127663691,
                      SettingsMainScreenKtExternalSyntheticLambda13(onLanguagesClick, onLayoutsClick, onGesturesClick, onHardwareClick, state, 1),
                      composer
                  ),
                  composer, 432, 0
              )
          } else {
              // This skips the whole section, including the nested content lambda, until the flags
              // or the composer request a run again.
              composer.skipToGroupEnd()
          }
        }
      // Items of the input section
      else -> {
          val composer = p2 as GapComposer
          val changed = p3 as Int
          val hasWork = (changed and 0x11) != 16
          val forceBit = 1 and changed
          if (composer.shouldExecute(forceBit, hasWork)) {
              // The language icon is built once and cached
              var languageIcon: ImageVector? = _FileSystems._language
              if (languageIcon == null) {
                  // The path coordinates below assume a 24 x 24 viewport and a 24 x 24 default
                  // size. Changing either would rescale or clip the shapes.
                  val iconBuilder = ImageVector.Builder("TwoTone.Language", 24.0f, 24.0f,
                      24.0f, 24.0f, 0L, 0, false, 96)
                  val black = Color.Black
                  val tonalFill = SolidColor(black)
                  val tonalPath = PathBuilder()
                  tonalPath.moveTo(5.08f, 8.0f)
                  tonalPath.horizontalLineToRelative(2.95f)
                  tonalPath.curveToRelative(0.32f, -1.25f, 0.78f, -2.45f, 1.38f, -3.56f)
                  tonalPath.curveToRelative(-1.84f, 0.63f, -3.37f, 1.9f, -4.33f, 3.56f)
                  tonalPath.close()
                  tonalPath.moveTo(7.5f, 12.0f)
                  tonalPath.curveToRelative(0.0f, -0.68f, 0.06f, -1.34f, 0.14f, -2.0f)
                  tonalPath.lineTo(4.26f, 10.0f)
                  tonalPath.curveToRelative(-0.16f, 0.64f, -0.26f, 1.31f, -0.26f, 2.0f)
                  tonalPath.reflectiveCurveToRelative(0.1f, 1.36f, 0.26f, 2.0f)
                  tonalPath.horizontalLineToRelative(3.38f)
                  tonalPath.curveToRelative(-0.08f, -0.66f, -0.14f, -1.32f, -0.14f, -2.0f)
                  tonalPath.close()
                  tonalPath.moveTo(5.08f, 16.0f)
                  tonalPath.curveToRelative(0.96f, 1.66f, 2.49f, 2.93f, 4.33f, 3.56f)
                  tonalPath.curveToRelative(-0.6f, -1.11f, -1.06f, -2.31f, -1.38f, -3.56f)
                  `Key$$ExternalSyntheticOutline0`.`m$6`(tonalPath, 5.08f, 16.0f, 12.0f, 4.04f)
                  tonalPath.curveToRelative(-0.83f, 1.2f, -1.48f, 2.53f, -1.91f, 3.96f)
                  tonalPath.horizontalLineToRelative(3.82f)
                  tonalPath.curveToRelative(-0.43f, -1.43f, -1.08f, -2.76f, -1.91f, -3.96f)
                  tonalPath.close()
                  tonalPath.moveTo(18.92f, 8.0f)
                  tonalPath.curveToRelative(-0.96f, -1.65f, -2.49f, -2.93f, -4.33f, -3.56f)
                  tonalPath.curveToRelative(0.6f, 1.11f, 1.06f, 2.31f, 1.38f, 3.56f)
                  tonalPath.horizontalLineToRelative(2.95f)
                  tonalPath.close()
                  tonalPath.moveTo(12.0f, 19.96f)
                  tonalPath.curveToRelative(0.83f, -1.2f, 1.48f, -2.53f, 1.91f, -3.96f)
                  tonalPath.horizontalLineToRelative(-3.82f)
                  tonalPath.curveToRelative(0.43f, 1.43f, 1.08f, 2.76f, 1.91f, 3.96f)
                  tonalPath.close()
                  tonalPath.moveTo(14.59f, 19.56f)
                  tonalPath.curveToRelative(1.84f, -0.63f, 3.37f, -1.91f, 4.33f, -3.56f)
                  tonalPath.horizontalLineToRelative(-2.95f)
                  tonalPath.curveToRelative(-0.32f, 1.25f, -0.78f, 2.45f, -1.38f, 3.56f)
                  tonalPath.close()
                  tonalPath.moveTo(19.74f, 10.0f)
                  tonalPath.horizontalLineToRelative(-3.38f)
                  tonalPath.curveToRelative(0.08f, 0.66f, 0.14f, 1.32f, 0.14f, 2.0f)
                  tonalPath.reflectiveCurveToRelative(-0.06f, 1.34f, -0.14f, 2.0f)
                  tonalPath.horizontalLineToRelative(3.38f)
                  tonalPath.curveToRelative(0.16f, -0.64f, 0.26f, -1.31f, 0.26f, -2.0f)
                  tonalPath.reflectiveCurveToRelative(-0.1f, -1.36f, -0.26f, -2.0f)
                  tonalPath.close()
                  tonalPath.moveTo(9.66f, 10.0f)
                  tonalPath.curveToRelative(-0.09f, 0.65f, -0.16f, 1.32f, -0.16f, 2.0f)
                  tonalPath.reflectiveCurveToRelative(0.07f, 1.34f, 0.16f, 2.0f)
                  tonalPath.horizontalLineToRelative(4.68f)
                  tonalPath.curveToRelative(0.09f, -0.66f, 0.16f, -1.32f, 0.16f, -2.0f)
                  tonalPath.reflectiveCurveToRelative(-0.07f, -1.35f, -0.16f, -2.0f)
                  tonalPath.lineTo(9.66f, 10.0f)
                  tonalPath.close()
                  // This layer is added at 0.3 alpha before the outline. Paths are drawn in the
                  // order they are added, so the full-alpha outline paints over this faint fill.
                  ImageVector.Builder.`addPath_oIyEayM$default`(iconBuilder, tonalPath._nodes, 0, tonalFill, 0.3f, null,
                      0.3f, 1.0f, 0, 2, 1.0f, 14336)
                  val solidFill = SolidColor(black)
                  val outlinePath = `Key$$ExternalSyntheticOutline0`.m(11.99f, 2.0f)
                  outlinePath.curveTo(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                  outlinePath.reflectiveCurveToRelative(4.47f, 10.0f, 9.99f, 10.0f)
                  outlinePath.curveTo(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
                  outlinePath.reflectiveCurveTo(17.52f, 2.0f, 11.99f, 2.0f)
                  outlinePath.close()
                  outlinePath.moveTo(18.92f, 8.0f)
                  outlinePath.horizontalLineToRelative(-2.95f)
                  outlinePath.curveToRelative(-0.32f, -1.25f, -0.78f, -2.45f, -1.38f, -3.56f)
                  outlinePath.curveToRelative(1.84f, 0.63f, 3.37f, 1.91f, 4.33f, 3.56f)
                  outlinePath.close()
                  outlinePath.moveTo(12.0f, 4.04f)
                  outlinePath.curveToRelative(0.83f, 1.2f, 1.48f, 2.53f, 1.91f, 3.96f)
                  outlinePath.horizontalLineToRelative(-3.82f)
                  outlinePath.curveToRelative(0.43f, -1.43f, 1.08f, -2.76f, 1.91f, -3.96f)
                  outlinePath.close()
                  outlinePath.moveTo(4.26f, 14.0f)
                  outlinePath.curveTo(4.1f, 13.36f, 4.0f, 12.69f, 4.0f, 12.0f)
                  outlinePath.reflectiveCurveToRelative(0.1f, -1.36f, 0.26f, -2.0f)
                  outlinePath.horizontalLineToRelative(3.38f)
                  outlinePath.curveToRelative(-0.08f, 0.66f, -0.14f, 1.32f, -0.14f, 2.0f)
                  outlinePath.reflectiveCurveToRelative(0.06f, 1.34f, 0.14f, 2.0f)
                  `Key$$ExternalSyntheticOutline0`.`m$6`(outlinePath, 4.26f, 14.0f, 5.08f, 16.0f)
                  outlinePath.horizontalLineToRelative(2.95f)
                  outlinePath.curveToRelative(0.32f, 1.25f, 0.78f, 2.45f, 1.38f, 3.56f)
                  outlinePath.curveToRelative(-1.84f, -0.63f, -3.37f, -1.9f, -4.33f, -3.56f)
                  `Key$$ExternalSyntheticOutline0`.m(outlinePath, 8.03f, 8.0f, 5.08f, 8.0f)
                  outlinePath.curveToRelative(0.96f, -1.66f, 2.49f, -2.93f, 4.33f, -3.56f)
                  outlinePath.curveTo(8.81f, 5.55f, 8.35f, 6.75f, 8.03f, 8.0f)
                  outlinePath.close()
                  outlinePath.moveTo(12.0f, 19.96f)
                  outlinePath.curveToRelative(-0.83f, -1.2f, -1.48f, -2.53f, -1.91f, -3.96f)
                  outlinePath.horizontalLineToRelative(3.82f)
                  outlinePath.curveToRelative(-0.43f, 1.43f, -1.08f, 2.76f, -1.91f, 3.96f)
                  `Key$$ExternalSyntheticOutline0`.m(outlinePath, 14.34f, 14.0f, 9.66f, 14.0f)
                  outlinePath.curveToRelative(-0.09f, -0.66f, -0.16f, -1.32f, -0.16f, -2.0f)
                  outlinePath.reflectiveCurveToRelative(0.07f, -1.35f, 0.16f, -2.0f)
                  outlinePath.horizontalLineToRelative(4.68f)
                  outlinePath.curveToRelative(0.09f, 0.65f, 0.16f, 1.32f, 0.16f, 2.0f)
                  outlinePath.reflectiveCurveToRelative(-0.07f, 1.34f, -0.16f, 2.0f)
                  outlinePath.close()
                  outlinePath.moveTo(14.59f, 19.56f)
                  outlinePath.curveToRelative(0.6f, -1.11f, 1.06f, -2.31f, 1.38f, -3.56f)
                  outlinePath.horizontalLineToRelative(2.95f)
                  outlinePath.curveToRelative(-0.96f, 1.65f, -2.49f, 2.93f, -4.33f, 3.56f)
                  outlinePath.close()
                  outlinePath.moveTo(16.36f, 14.0f)
                  outlinePath.curveToRelative(0.08f, -0.66f, 0.14f, -1.32f, 0.14f, -2.0f)
                  outlinePath.reflectiveCurveToRelative(-0.06f, -1.34f, -0.14f, -2.0f)
                  outlinePath.horizontalLineToRelative(3.38f)
                  outlinePath.curveToRelative(0.16f, 0.64f, 0.26f, 1.31f, 0.26f, 2.0f)
                  outlinePath.reflectiveCurveToRelative(-0.1f, 1.36f, -0.26f, 2.0f)
                  outlinePath.horizontalLineToRelative(-3.38f)
                  outlinePath.close()
                  // The outline goes on at alpha 1.0 and is added last, so it stays on top of the
                  // tonal layer.
                  ImageVector.Builder.`addPath_oIyEayM$default`(iconBuilder, outlinePath._nodes, 0, solidFill, 1.0f, null,
                      1.0f, 1.0f, 0, 2, 1.0f, 14336)
                  languageIcon = iconBuilder.build()
                  _FileSystems._language = languageIcon
              }
              PluginEntries.SettingsItem(languageIcon,
                  _FileSystems.stringResource(composer, R.string.item_languages_title),
                  _FileSystems.stringResource(composer, R.string.item_languages_summary), onLanguagesClick, true,
                  null, null, "\u8bed\u8a00\u4e0e\u65b9\u6848", composer, 12607488, 96)
              val companion = Modifier.Companion
              // The divider is indented 56 on the start edge only. The other edges stay 0, so the
              // line starts to the side of the icon column rather than at the card edge.
              val modifier = OffsetKt.`padding_qDBjuR0$default`(companion, 56.0f, 0.0f, 0.0f, 0.0f, 14)
              // The colour scheme is read from the composition at each divider. A theme change
              // therefore recolours the dividers on the next recomposition.
              val local = ColorSchemeKt.LocalColorScheme
              // Each divider is 0.5 thick and uses outlineVariant at half alpha. The three
              // dividers below repeat these values so the rows look uniform.
              CardKt.HorizontalDivider_9IZ8Weo(modifier, 0.5f,
                  Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant,
                      0.5f), composer, 54, 0)
              PluginEntries.SettingsItem(_Collections.getKeyboard(),
                  _FileSystems.stringResource(composer, R.string.item_layouts_title),
                  _FileSystems.stringResource(composer, R.string.item_layouts_summary), onLayoutsClick, true, null,
                  null, "\u952e\u76d8\u5e03\u5c40", composer, 12607488, 96)
              CardKt.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(companion, 56.0f, 0.0f, 0.0f,
                  0.0f, 14), 0.5f,
                  Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant,
                      0.5f), composer, 54, 0)
              // The swipe icon is built once and cached
              var swipeIcon: ImageVector? = Dimension._swipe
              if (swipeIcon == null) {
                  val iconBuilder = ImageVector.Builder("TwoTone.Swipe", 24.0f, 24.0f, 24.0f,
                      24.0f, 0L, 0, false, 96)
                  val black = Color.Black
                  val arrowsFill = SolidColor(black)
                  val arrowsPath = `Key$$ExternalSyntheticOutline0`.m(20.13f, 3.87f)
                  arrowsPath.curveTo(18.69f, 2.17f, 15.6f, 1.0f, 12.0f, 1.0f)
                  arrowsPath.reflectiveCurveTo(5.31f, 2.17f, 3.87f, 3.87f)
                  `Key$$ExternalSyntheticOutline0`.`m$2`(arrowsPath, 2.0f, 2.0f, 5.0f, 5.0f)
                  arrowsPath.lineTo(4.93f, 4.93f)
                  arrowsPath.curveToRelative(1.0f, -1.29f, 3.7f, -2.43f, 7.07f, -2.43f)
                  arrowsPath.reflectiveCurveToRelative(6.07f, 1.14f, 7.07f, 2.43f)
                  arrowsPath.lineTo(17.0f, 7.0f)
                  arrowsPath.horizontalLineToRelative(5.0f)
                  arrowsPath.verticalLineTo(2.0f)
                  arrowsPath.lineTo(20.13f, 3.87f)
                  arrowsPath.close()
                  // The arrows are drawn first at full alpha. After them come the faint hand fill
                  // and then the hand outline, which covers the fill's edges.
                  ImageVector.Builder.`addPath_oIyEayM$default`(iconBuilder, arrowsPath._nodes, 0, arrowsFill, 1.0f, null,
                      1.0f, 1.0f, 0, 2, 1.0f, 14336)
                  val handTonalFill = SolidColor(black)
                  val handTonalPath = PathBuilder()
                  handTonalPath.moveTo(12.0f, 13.68f)
                  handTonalPath.verticalLineTo(7.5f)
                  handTonalPath.curveTo(12.0f, 7.22f, 11.78f, 7.0f, 11.5f, 7.0f)
                  handTonalPath.reflectiveCurveTo(11.0f, 7.22f, 11.0f, 7.5f)
                  handTonalPath.verticalLineToRelative(10.61f)
                  handTonalPath.lineToRelative(-4.17f, -0.89f)
                  handTonalPath.lineToRelative(3.7f, 3.78f)
                  handTonalPath.horizontalLineToRelative(6.55f)
                  handTonalPath.lineTo(18.0f, 15.56f)
                  handTonalPath.lineToRelative(-4.24f, -1.89f)
                  handTonalPath.horizontalLineTo(12.0f)
                  handTonalPath.close()
                  ImageVector.Builder.`addPath_oIyEayM$default`(iconBuilder, handTonalPath._nodes, 0, handTonalFill, 0.3f, null,
                      0.3f, 1.0f, 0, 2, 1.0f, 14336)
                  val handOutlineFill = SolidColor(black)
                  val handOutlinePath = `Key$$ExternalSyntheticOutline0`.`m$1`(18.89f, 13.77f, -3.8f, -1.67f)
                  handOutlinePath.curveTo(14.96f, 12.04f, 14.81f, 12.0f, 14.65f, 12.0f)
                  handOutlinePath.horizontalLineTo(14.0f)
                  handOutlinePath.verticalLineTo(7.63f)
                  handOutlinePath.curveToRelative(0.0f, -1.32f, -0.96f, -2.5f, -2.27f, -2.62f)
                  handOutlinePath.curveTo(10.25f, 4.88f, 9.0f, 6.05f, 9.0f, 7.5f)
                  handOutlinePath.verticalLineToRelative(8.15f)
                  handOutlinePath.lineToRelative(-1.87f, -0.4f)
                  handOutlinePath.curveToRelative(-0.19f, -0.03f, -1.02f, -0.15f, -1.73f, 0.56f)
                  handOutlinePath.lineTo(4.0f, 17.22f)
                  handOutlinePath.lineToRelative(5.12f, 5.19f)
                  handOutlinePath.curveTo(9.49f, 22.79f, 10.0f, 23.0f, 10.53f, 23.0f)
                  handOutlinePath.horizontalLineToRelative(6.55f)
                  handOutlinePath.curveToRelative(0.98f, 0.0f, 1.81f, -0.7f, 1.97f, -1.67f)
                  handOutlinePath.lineToRelative(0.92f, -5.44f)
                  handOutlinePath.curveTo(20.12f, 15.03f, 19.68f, 14.17f, 18.89f, 13.77f)
                  handOutlinePath.close()
                  handOutlinePath.moveTo(17.08f, 21.0f)
                  handOutlinePath.horizontalLineToRelative(-6.55f)
                  handOutlinePath.lineToRelative(-3.7f, -3.78f)
                  handOutlinePath.lineTo(11.0f, 18.11f)
                  handOutlinePath.verticalLineTo(7.5f)
                  handOutlinePath.curveTo(11.0f, 7.22f, 11.22f, 7.0f, 11.5f, 7.0f)
                  handOutlinePath.reflectiveCurveTo(12.0f, 7.22f, 12.0f, 7.5f)
                  handOutlinePath.verticalLineToRelative(6.18f)
                  handOutlinePath.horizontalLineToRelative(1.76f)
                  handOutlinePath.lineTo(18.0f, 15.56f)
                  handOutlinePath.lineTo(17.08f, 21.0f)
                  handOutlinePath.close()
                  ImageVector.Builder.`addPath_oIyEayM$default`(iconBuilder, handOutlinePath._nodes, 0, handOutlineFill, 1.0f, null,
                      1.0f, 1.0f, 0, 2, 1.0f, 14336)
                  swipeIcon = iconBuilder.build()
                  Dimension._swipe = swipeIcon
              }
              val gesturesTitle = _FileSystems.stringResource(composer, R.string.item_gestures_title)
              val gesturesSummary = _FileSystems.stringResource(composer, R.string.item_gestures_summary)
              val gesturesCallback = onGesturesClick
              // onGesturesClick is a Function1, but SettingsItem is handed a Function0. It is
              // therefore wrapped, and the wrapper is remembered in the slot table.
              val callbackChanged = composer.changed(gesturesCallback)
              var onGesturesItemClick: Any? = composer.rememberedValue()
              // A new wrapper is made only on the first composition, when the slot holds Empty, or
              // when the callback instance changes. Otherwise the same object is passed again, so
              // SettingsItem sees an unchanged argument.
              if (callbackChanged || onGesturesItemClick === Composer.Companion.Empty) {
                  onGesturesItemClick = T9KeyboardLayoutKtExternalSyntheticLambda72(17, gesturesCallback)
                  composer.updateRememberedValue(onGesturesItemClick)
              }
              PluginEntries.SettingsItem(swipeIcon, gesturesTitle, gesturesSummary, onGesturesItemClick as Function0<*>, true, null, null,
                  "\u6309\u952e\u4e0e\u624b\u52bf", composer, 12607488, 96)
              CardKt.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(companion, 56.0f, 0.0f, 0.0f,
                  0.0f, 14), 0.5f,
                  Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant,
                      0.5f), composer, 54, 0)
              val keyboardAlt = Dimension.getKeyboardAlt()
              val hardwareTitle = _FileSystems.stringResource(composer, R.string.item_hardware_title)
              val hardwareSummary = _FileSystems.stringResource(composer, R.string.item_hardware_summary)
              val statusText: String
              // The two branches open replace groups with different keys. When the connection
              // state flips, the composer then drops the old branch's slots instead of reusing
              // them for the other string.
              if ((state.value as MainEntryStatus).keyboardConnected) {
                  composer.startReplaceGroup(280445652)
                  statusText = _FileSystems.stringResource(composer, R.string.status_connected)
              } else {
                  composer.startReplaceGroup(280447160)
                  statusText = _FileSystems.stringResource(composer, R.string.status_not_connected)
              }
              // This closes whichever replace group was opened above. Every branch must open
              // exactly one group for this single end to balance.
              composer.end(false)
              // The tone follows the same keyboardConnected flag as the text: OK when a keyboard
              // is connected, NEUTRAL otherwise.
              val tone = if ((state.value as MainEntryStatus).keyboardConnected)
                  SettingsStatusTone.OK else SettingsStatusTone.NEUTRAL
              // This is the only row given a status text and tone. It also passes false where the
              // other rows pass true.
              PluginEntries.SettingsItem(keyboardAlt, hardwareTitle, hardwareSummary, onHardwareClick, false, statusText, tone,
                  "\u7269\u7406\u952e\u76d8", composer, 12582912, 16)
          } else {
              composer.skipToGroupEnd()
          }
        }
    }
  }
}
