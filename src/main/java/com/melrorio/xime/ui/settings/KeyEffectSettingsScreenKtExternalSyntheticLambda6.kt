package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.unit.Dp
import coil.util._Lifecycles
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda3`
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda67`
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.speech.`LocalSpeechSession$$ExternalSyntheticLambda5`
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.KeyButtonKt
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferencesKt
import com.melrorio.xime.util.byId
import kotlinx.coroutines.CoroutineScope
import okhttp3.internal.`_UtilJvmKt$$ExternalSyntheticLambda0`

// Shared body of two composable lambdas: 0 is the key effect settings card, 1 is the fuzzy pinyin settings list.
class `KeyEffectSettingsScreenKt$$ExternalSyntheticLambda6` : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Selects which body invoke runs: 0 draws the key effect card, 1 draws the fuzzy pinyin list.
     * The f$ slots hold different types depending on this value.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$1`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$0`: Boolean
    @JvmField val `f$2`: Boolean
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Any?
    @JvmField val `f$4`: Any?

    constructor(
        keyAnimationEnabled: Boolean,
        onKeyAnimationChange: Function1<*, *>,
        keyGlowEnabled: Boolean,
        onKeyGlowChange: Function1<*, *>,
        gapLightConfig: KeyGapLightConfig,
        onGapLightChange: Function1<*, *>,
        onGapLightConfigChange: Function1<*, *>,
    ) {
        // Variant 0 reads the booleans from f$0 and f$2, the callbacks from f$1, f$3, f$5 and f$6,
        // and the gap-light config from f$4.
        this.`$r8$classId` = 0
        this.`f$0` = keyAnimationEnabled
        this.`f$1` = onKeyAnimationChange
        this.`f$2` = keyGlowEnabled
        this.`f$3` = onKeyGlowChange
        this.`f$4` = gapLightConfig
        this.`f$5` = onGapLightChange
        this.`f$6` = onGapLightConfigChange
    }

    /**
     * Variant 1 reuses the same slots with other types. f$4 holds the double pinyin fuzzy state
     * here, not a KeyGapLightConfig.
     */
    constructor(
        context: Context,
        coroutineScope: CoroutineScope,
        showDoublePinyinToggle: Boolean,
        doublePinyinActive: Boolean,
        t9FuzzyState: MutableState<*>,
        enabledFuzzyState: MutableState<*>,
        doublePinyinFuzzyState: MutableState<*>,
    ) {
        this.`$r8$classId` = 1
        this.`f$1` = context
        this.`f$3` = coroutineScope
        this.`f$0` = showDoublePinyinToggle
        this.`f$2` = doublePinyinActive
        this.`f$5` = t9FuzzyState
        this.`f$6` = enabledFuzzyState
        this.`f$4` = doublePinyinFuzzyState
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        val companion = Modifier
        when (this.`$r8$classId`) {
            0 -> {
                val onKeyAnimationChange = this.`f$1` as (Boolean) -> Unit
                val onKeyGlowChange = this.`f$3` as (Boolean) -> Unit
                val keyGapLightConfig = this.`f$4` as KeyGapLightConfig
                val onGapLightChange = this.`f$5` as (Boolean) -> Unit
                val onGapLightConfigChange = this.`f$6` as (KeyGapLightConfig) -> Unit
                val changed = changedArg as Int
                val composer = composerArg as GapComposer
                // When the changed flags show nothing to redo, the body is skipped with
                // skipToGroupEnd and the last output is kept.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val padding = OffsetKt.padding_3ABfNKs(companion, 16.0f)
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = ZIndexModifierKt.materializeModifier(composer, padding)
                    val constructor = ComposeUiNode.Constructor
                    // Opens the Column layout node. The setters below must run between here and
                    // the end(true) call that closes it.
                    composer.startReusableNode()
                    // On the first composition a new node is created. On later passes the existing
                    // node is reused and only updated.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
                    val item = PerformanceCosts.Item.KEY_ANIMATION
                    val keyAnimationEnabled = this.`f$0`
                    GuideText.KeyVisualEffectToggle(24630, composer, item, "按键动效", "点按时键帽缩放回弹。", onKeyAnimationChange, keyAnimationEnabled)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    val item2 = PerformanceCosts.Item.KEY_GLOW
                    val keyGlowEnabled = this.`f$2`
                    GuideText.KeyVisualEffectToggle(24630, composer, item2, "键内炫光", "点按时键上闪一下光。", onKeyGlowChange, keyGlowEnabled)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    val gapLightEnabled = keyGapLightConfig.enabled
                    GuideText.KeyVisualEffectToggle(24630, composer, PerformanceCosts.Item.KEY_GAP_LIGHT, "键缝动效", "点按时光沿键缝扩散", onGapLightChange, gapLightEnabled)
                    // The two branches use different group keys, so switching gap light on or off
                    // swaps the detail settings in or out. Both branches are closed by the single
                    // end(false) call that follows.
                    if (keyGapLightConfig.enabled) {
                        composer.startReplaceGroup(1281775411)
                        GuideText.KeyGapLightDetailSettings(keyGapLightConfig, onGapLightConfigChange, composer, 0)
                    } else {
                        composer.startReplaceGroup(1080388778)
                    }
                    composer.end(false)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    val typographyLocal = TypographyKt.LocalTypography
                    val bodySmall = (composer.consume(typographyLocal) as Typography).bodySmall
                    UiTextKt.Text__4IGK_g("默认按本机性能推荐。", null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6, 0, 65530)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    UiTextKt.Text__4IGK_g("点按下方按键预览", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(typographyLocal) as Typography).labelMedium, composer, 6, 0, 65534)
                    // Copies the remembered input preferences and overrides only glow, animation
                    // and gap light with this card's values. The preview keys then reflect the
                    // toggles before anything else changes.
                    val preferences = KeyboardInputPreferences.`copy$default`(KeyboardInputPreferencesKt.rememberKeyboardInputPreferences(null, composer, 0, 1), null, 0.0f, 0.0f, 0.0f, false, false, false, keyGlowEnabled, keyAnimationEnabled, keyGapLightConfig, 0.0f, false, null, 0.0f, false, false, false, false, false, false, false, false, null, null, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, null, null, 0.0f, false, false, false, false, null, false, 0.0f, 0.0f, false, false, false, 0.0f, 0.0f, false, false, false, false, false, null, false, false, false, false, false, false, false, false, 0.0f, false, 0.0f, 0.0f, null, 0.0f, false, false, false, -897, -1, -1, 32767)
                    val preferencesValue = KeyboardInputPreferencesKt.LocalKeyboardInputPreferences.`defaultProvidedValue$runtime`(preferences)
                    val cornerRadiusLocal = KeyButtonKt.LocalKeyCornerRadius
                    // Preview keys take the corner radius from the current keyboard key config, so
                    // they match the real keyboard.
                    val cornerRadius = KeysConfigHelper.getKeyboardKeyConfig().cornerRadius
                    val cornerRadiusValue = cornerRadiusLocal.`defaultProvidedValue$runtime`(Dp(cornerRadius))
                    // Both values are provided only to the preview content, not to the toggles
                    // above it.
                    Updater.CompositionLocalProvider(arrayOf<ProvidedValue<*>>(preferencesValue, cornerRadiusValue), DoublePinyinSettingsScreenKt.`_lambda$_2015669992`, composer, 48)
                    // Closes the layout node opened before the toggles.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val context = this.`f$1` as Context
                val coroutineScope = this.`f$3` as CoroutineScope
                val t9FuzzyState = this.`f$5` as MutableState<*>
                val enabledFuzzyState = this.`f$6` as MutableState<*>
                val doublePinyinFuzzyState = this.`f$4` as MutableState<*>
                val changed = changedArg as Int
                val composer = composerArg as GapComposer
                if (composer.shouldExecute((changed and 0x11) != 16, 1 and changed)) {
                    val typographyLocal = TypographyKt.LocalTypography
                    val bodySmall = (composer.consume(typographyLocal) as Typography).bodySmall
                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    val onSurfaceVariant = (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant
                    UiTextKt.Text__4IGK_g("九键点左侧读音时，颜色浅的是相近读音。14 键双拼不适用。", OffsetKt.padding_VpY3zN4(companion, 16.0f, 8.0f), onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 54, 0, 65528)
                    val hearing = _Lifecycles.getHearing()
                    val t9FuzzyEnabled = t9FuzzyState.value as Boolean
                    // The callback is rebuilt only when the context or scope instance changes.
                    // Otherwise the remembered callback is reused across recompositions.
                    val t9Changed = composer.changedInstance(context) or composer.changedInstance(coroutineScope)
                    var onT9FuzzyChange = composer.rememberedValue()
                    val empty = Composer.Empty
                    // Composer.Empty means nothing has been remembered in this slot yet, as on the
                    // first composition.
                    if (t9Changed || onT9FuzzyChange === empty) {
                        onT9FuzzyChange = `LayoutInputSettingsScreenKt$$ExternalSyntheticLambda46`(context, coroutineScope, t9FuzzyState, 5)
                        composer.updateRememberedValue(onT9FuzzyChange)
                    }
                    // With no fuzzy group enabled, digit fuzzy matching has nothing to apply, so
                    // the row shows that warning.
                    PluginEntries.SettingsToggleItem(hearing, "九键按数字也模糊", "九键按数字时也用下面开着的模糊音，开得越多越慢", t9FuzzyEnabled, onT9FuzzyChange as (Boolean) -> Unit, null, false, if ((enabledFuzzyState.value as Set<*>).isEmpty()) "下面至少开一组才起作用" else null, null, null, null, Thread_jvmKt.rememberComposableLambda(1668229379, `CustomLayoutActivityKt$$ExternalSyntheticLambda3`(enabledFuzzyState, 25), composer), composer, 432, 48, 1888)
                    // In this variant, f$0 is showDoublePinyinToggle.
                    if (this.`f$0`) {
                        composer.startReplaceGroup(531856672)
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, composer, 0, 7)
                        val doublePinyinIcon = _Lifecycles.getHearing()
                        val doublePinyinFuzzyEnabled = doublePinyinFuzzyState.value as Boolean
                        val doublePinyinChanged = composer.changedInstance(context) or composer.changedInstance(coroutineScope)
                        var onDoublePinyinFuzzyChange = composer.rememberedValue()
                        if (doublePinyinChanged || onDoublePinyinFuzzyChange === empty) {
                            onDoublePinyinFuzzyChange = `LayoutInputSettingsScreenKt$$ExternalSyntheticLambda46`(context, coroutineScope, doublePinyinFuzzyState, 6)
                            composer.updateRememberedValue(onDoublePinyinFuzzyChange)
                        }
                        PluginEntries.SettingsToggleItem(doublePinyinIcon, "模糊音也用于双拼", "双拼也用下面的模糊音", doublePinyinFuzzyEnabled, onDoublePinyinFuzzyChange as (Boolean) -> Unit, null, false, null, null, null, null, null, composer, 432, 0, 4064)
                        // The hint appears only while double pinyin is active (f$2) and its fuzzy
                        // switch is still off.
                        if (this.`f$2` && !(doublePinyinFuzzyState.value as Boolean)) {
                            composer.startReplaceGroup(532347309)
                            val hintStyle = (composer.consume(typographyLocal) as Typography).bodySmall
                            val primary = (composer.consume(colorSchemeLocal) as ColorScheme).primary
                            // The test tag gives tests a stable handle on this hint row.
                            UiTextKt.Text__4IGK_g("打开上面的开关后，双拼才用模糊音", TestTagKt.testTag(OffsetKt.`padding_qDBjuR0$default`(OffsetKt.`padding_VpY3zN4$default`(companion, 16.0f, 0.0f, 2), 0.0f, 0.0f, 0.0f, 8.0f, 7), "fuzzy-double-pinyin-hint"), primary, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 54, 0, 65528)
                            composer.end(false)
                        } else {
                            // Empty groups in the other branches keep the group sequence the same
                            // shape whatever the condition.
                            composer.startReplaceGroup(532596208)
                            composer.end(false)
                        }
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(532610096)
                        composer.end(false)
                    }
                    // One divider and one row per Fuzzy entry, in declaration order.
                    for (fuzzy in SpellingPatches.Fuzzy.entries) {
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, composer, 0, 7)
                        val fuzzyIcon = _Lifecycles.getHearing()
                        val title = fuzzy.title
                        val example = fuzzy.example
                        val fuzzyEnabled = (enabledFuzzyState.value as Set<*>).contains(fuzzy)
                        // Remembered slots are positional inside the loop. Keying on the ordinal
                        // ties each row's callback to its own Fuzzy entry.
                        val fuzzyChanged = composer.changedInstance(context) or composer.changed(fuzzy.ordinal) or composer.changedInstance(coroutineScope)
                        var onFuzzyChange = composer.rememberedValue()
                        if (fuzzyChanged || onFuzzyChange === empty) {
                            val lambda = `CustomLayoutActivityKt$$ExternalSyntheticLambda67`(context, fuzzy, coroutineScope, enabledFuzzyState, 28)
                            composer.updateRememberedValue(lambda)
                            onFuzzyChange = lambda
                        }
                        val onChange = onFuzzyChange as (Boolean) -> Unit
                        // The cost item is looked up by "fuzzy_" plus the entry id. For example,
                        // an id "x" gives "fuzzy_x".
                        val item = byId("fuzzy_" + fuzzy.id)
                        // Every Fuzzy entry needs a matching cost item. If one is missing, the
                        // list stops at the "Required value was null." call and that row is not
                        // drawn.
                        if (item != null) {
                            val costHint: ComposableLambdaImpl?
                            if (!(t9FuzzyState.value as Boolean)) {
                                // A cost hint is attached only while digit fuzzy matching is on.
                                // Otherwise the row has none.
                                composer.startReplaceGroup(165462750)
                                composer.end(false)
                                costHint = null
                            } else {
                                composer.startReplaceGroup(165477383)
                                costHint = Thread_jvmKt.rememberComposableLambda(-1323468844, `LocalSpeechSession$$ExternalSyntheticLambda5`(16, fuzzy), composer)
                                composer.end(false)
                            }
                            PluginEntries.SettingsToggleItem(fuzzyIcon, title, example, fuzzyEnabled, onChange, null, false, null, null, null, item, costHint, composer, 0, 0, 992)
                            continue
                        }
                        `_UtilJvmKt$$ExternalSyntheticLambda0`.`m$1`("Required value was null.")
                        return null
                    }
                    return unit
                }
                // Skipping reuses the whole list from the previous composition.
                composer.skipToGroupEnd()
                return unit
            }
        }
    }
}
