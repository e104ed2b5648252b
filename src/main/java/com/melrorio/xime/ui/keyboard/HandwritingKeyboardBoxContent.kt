/*
 * Composable content for a BoxWithConstraints that draws the handwriting keyboard area in a fixed
 * order: an optional formula preview band at the top, a full-size ink canvas with pen pointer
 * handlers, a language or status hint at the top start, and a formula toggle at the top end. Every
 * value arrives through the constructor, and the MutableState fields read during invoke
 * (readyState, scriptReadyState, hintState, pressState, toggleState) make this content recompose
 * when they change. Each callback is cached with rememberedValue and rebuilt only when its keys
 * change. The composer matches remembered slots and replace groups by position, so their order
 * must stay the same on every pass.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.CanvasKt
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`SliderKt$sliderTapModifier$1`
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil.util._Bitmaps
import com.melrorio.xime.glide.`GlideLexicon$$ExternalSyntheticLambda13`
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.SPenSounds
import com.melrorio.xime.handwriting.`SPenSounds$$ExternalSyntheticLambda0`
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.ui.settings.GuideText

/**
 * 手写键盘 BoxWithConstraints 内容：公式预览区 + 手写画布 + HandwritingLanguageHint + 公式开关。
 */
internal class HandwritingKeyboardBoxContent(
    private val session: HandwritingInputSession,
    private val presence: StylusPresence,
    private val penWidth: Float,
    private val sounds: SPenSounds,
    private val inkState: MutableState<Long>,
    private val strokeWidth: Float,
    private val inkColor: Long,
    private val inkEnabled: Boolean,
    private val canvasColor: Long,
    private val script: HandwritingTemplates.Script?,
    private val language: InputLanguage,
    private val hintBackground: Long,
    private val hintContent: Long,
    private val showToggle: Boolean,
    private val toggleChecked: Boolean,
    private val context: Context,
    private val formulaState: MutableState<String>,
    private val toggleState: MutableState<Boolean>,
    private val preferences: SharedPreferences,
    private val readyState: MutableState<Boolean>,
    private val toggleColor: Long,
    private val scriptReadyState: MutableState<String>,
    private val hintState: MutableState<Boolean>,
    private val pressState: MutableState<Boolean>,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {

    /**
     * Runs once per composition pass; pointer and draw callbacks run later, from the handlers and
     * Canvas they are attached to.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: BoxWithConstraintsScope, composer: Composer, i: Int) {
        var theIntervalFor = i
        // When bits 1 and 2 of the incoming flags are both clear, the caller did not say whether
        // scope changed, so the composer is asked: 4 means changed and 2 means unchanged.
        if (theIntervalFor and 6 == 0) {
            theIntervalFor = theIntervalFor or if (composer.changed(scope)) 4 else 2
        }
        // The whole body is skipped only when shouldExecute returns false; the first argument is
        // false only when the flags masked with 19 read exactly 18. On a skip, skipToGroupEnd
        // keeps the previous output.
        if (!composer.shouldExecute(theIntervalFor and 19 != 18, theIntervalFor and 1)) {
            composer.skipToGroupEnd()
            return
        }
        // 高度不足 170dp 时使用紧凑的预览区布局
        val preferencePanelBand = if (scope.maxHeight < 170.dp) {
            FormulaPreviewBand(6.dp, 36.dp, 88.dp)
        } else {
            FormulaPreviewBand(44.dp, 52.dp, 16.dp)
        }
        if (readyState.value) {
            composer.startReplaceGroup(-147692344)
            // The preview band is centred horizontally, with a fixed 16dp start padding; its top
            // padding, end padding and height come from the band chosen above.
            val previewModifier = with(scope) { Modifier.align(Alignment.TopCenter) }
                .fillMaxWidth(1f)
                .padding(start = 16.dp, top = preferencePanelBand.top, end = preferencePanelBand.end)
                .height(preferencePanelBand.height)
                .testTag("handwriting-formula-preview")
            // The lines from here to endNode emit a single layout node by hand. It gets a centred
            // measure policy, the current composition locals, the key hash and the materialized
            // modifier. A new node is created while inserting; otherwise the existing one is
            // reused.
            val center = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val hash = java.lang.Long.hashCode(composer.compositeKeyHashCode)
            val localCompositor = composer.currentCompositionLocalMap
            val materializedPreviewModifier = composer.materializeModifier(previewModifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(center, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localCompositor, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(hash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(materializedPreviewModifier, ComposeUiNode.SetModifier)
            // The KaTeX preview shows only when the session holds ink and scriptReadyState is
            // non-empty. In every other case, including an empty string, a 12sp placeholder at 40%
            // of toggleColor's alpha is shown.
            if (session.hasInk && scriptReadyState.value.isNotEmpty()) {
                composer.startReplaceGroup(845102035)
                GuideText.KatexView_gKt5lHk(
                    scriptReadyState.value,
                    Modifier.fillMaxSize(1f),
                    Color(toggleColor.toULong()).copy(alpha = 0.7f),
                    composer,
                    48,
                    0
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(845105609)
                TextKt.Text_Nvy7gAk(
                    "写完停笔，这里显示公式预览",
                    null, Color(toggleColor.toULong()).copy(alpha = 0.4f).value.toLong(), _Bitmaps.getSp(12), null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262122
                )
                composer.endReplaceGroup()
            }
            // endNode closes the node opened by startReusableNode and must come before the
            // enclosing replace group ends.
            composer.endNode()
            composer.endReplaceGroup()
        } else {
            // An empty group is still opened when the preview is hidden, so both branches leave
            // the same group structure for the slots that follow.
            composer.startReplaceGroup(-282928376)
            composer.endReplaceGroup()
        }
        // clipToBounds keeps ink that is drawn past the box edge from showing outside the canvas.
        val canvasModifier = Modifier.fillMaxSize(1f).clipToBounds().testTag("handwriting-canvas")
        val sessionChanged = composer.changedInstance(session)
        var pressActionIntervalFor = composer.rememberedValue()
        // The semantics lambda is rebuilt only when a different session instance arrives or the
        // slot is still empty on first composition.
        if (sessionChanged || pressActionIntervalFor === Composer.Empty) {
            pressActionIntervalFor = `HandwritingKeyboardLayoutKt$$ExternalSyntheticLambda14`(session, 1)
            composer.updateRememberedValue(pressActionIntervalFor)
        }
        val pressMod = canvasModifier.semantics(false, pressActionIntervalFor as SemanticsPropertyReceiver.() -> Unit)
        // This callback, passed first to the pen handler, is rebuilt when the sounds instance or
        // inkState changes.
        val soundActionKey = composer.changedInstance(sounds) or composer.changed(inkState)
        var soundAction = composer.rememberedValue()
        if (soundActionKey || soundAction === Composer.Empty) {
            soundAction = `MenuBarKt$$ExternalSyntheticLambda9`(sounds, inkState, 7)
            composer.updateRememberedValue(soundAction)
        }
        // This callback takes two arguments and captures strokeWidth, not penWidth, so it is keyed
        // on sounds and strokeWidth.
        val soundMoveKey = composer.changedInstance(sounds) or composer.changed(strokeWidth)
        var soundMoveAction = composer.rememberedValue()
        if (soundMoveKey || soundMoveAction === Composer.Empty) {
            soundMoveAction = `FloatingBarDragKt$$ExternalSyntheticLambda2`(sounds, strokeWidth, 1)
            composer.updateRememberedValue(soundMoveAction)
        }
        val soundStopKey = composer.changedInstance(sounds)
        var soundStopAction = composer.rememberedValue()
        if (soundStopKey || soundStopAction === Composer.Empty) {
            soundStopAction = `SPenSounds$$ExternalSyntheticLambda0`(sounds, 1)
            composer.updateRememberedValue(soundStopAction)
        }
        // Keyed on presence alone, so this pointer coroutine restarts only when presence changes.
        val tapMod = pressMod.pointerInput(
            presence,
            `SliderKt$sliderTapModifier$1`(11, presence) as suspend PointerInputScope.() -> Unit
        )
        // The pen input handler restarts when session or presence changes. It receives penWidth
        // and the three sound callbacks above, so those callbacks must be remembered before this
        // point.
        val inputAction = tapMod.pointerInput(
            session,
            presence,
            `HandwritingPenInputKt$handwritingInk$5`(
                presence, session, penWidth,
                soundAction as Function0<*>, soundStopAction as Function0<*>, soundMoveAction as Function2<*, *, *>
            ) as suspend PointerInputScope.() -> Unit
        )
        // The draw lambda is rebuilt when any of session, inkColor, inkEnabled or canvasColor
        // changes; otherwise Canvas keeps the cached one.
        val inkMod = composer.changedInstance(session) or composer.changed(inkColor) or
            composer.changed(inkEnabled) or composer.changed(canvasColor)
        var inkHandler = composer.rememberedValue()
        if (inkMod || inkHandler === Composer.Empty) {
            inkHandler = `HandwritingKeyboardLayoutKt$$ExternalSyntheticLambda40`(session, inkColor, inkEnabled, canvasColor)
            composer.updateRememberedValue(inkHandler)
        }
        CanvasKt.Canvas(inputAction, inkHandler as (DrawScope) -> Unit, composer, 0)
        // The hint appears when either flag is 1. For example, a non-null script with hintState
        // true gives preparing 1, and the KANA script with pressState false gives kanaMissing 1.
        val preparing = if (script != null && hintState.value) 1 else 0
        val kanaMissing = if (script == HandwritingTemplates.Script.KANA && !pressState.value) 1 else 0
        // The hint uses hintContent as its content colour; the toggle code below may overwrite
        // this variable for the toggle surface only.
        var surfaceContentColor = hintContent
        if (preparing != 0 || kanaMissing != 0) {
            composer.startReplaceGroup(-147639276)
            // 读取状态，使其变化时触发重组
            pressState.value
            // The preparing message takes precedence. The missing-kana message needs both the
            // JAPANESE language and kanaMissing; a KANA script under any other language shows only
            // the language's display name.
            val hintText = when {
                preparing != 0 -> "${language.displayName} · 正在准备（只在第一次较慢）…"
                language == InputLanguage.JAPANESE && kanaMissing != 0 -> "日语 · 假名模板没读到"
                else -> language.displayName
            }
            InfoPanelKt.HandwritingLanguageHint_eopBjH0(
                hintText,
                hintBackground,
                surfaceContentColor,
                with(scope) { Modifier.align(Alignment.TopStart) },
                composer,
                0
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-281610008)
            composer.endReplaceGroup()
        }
        if (showToggle) {
            composer.startReplaceGroup(-147625657)
            // The toggle click lambda also captures scriptReadyState, but only the six values
            // checked here make it rebuild.
            val toggleKey = composer.changed(toggleChecked) or composer.changedInstance(context) or
                composer.changedInstance(session) or composer.changed(formulaState) or
                composer.changed(toggleState) or composer.changedInstance(preferences)
            var onToggle = composer.rememberedValue()
            if (toggleKey || onToggle === Composer.Empty) {
                onToggle = `GlideLexicon$$ExternalSyntheticLambda13`(
                    toggleChecked, context, session, preferences, formulaState, toggleState, scriptReadyState
                )
                composer.updateRememberedValue(onToggle)
            }
            val toggleModifier = with(scope) { Modifier.align(Alignment.TopEnd) }
                .padding(8.dp)
                .testTag("handwriting-formula-toggle")
            // The semantics lambda is rebuilt only when the toggleState object changes; its value
            // is read inside the lambda.
            val toggleSemanticsKey = composer.changed(toggleState)
            var toggleSemantics = composer.rememberedValue()
            if (toggleSemanticsKey || toggleSemantics === Composer.Empty) {
                toggleSemantics = `KeyGlowKt$$ExternalSyntheticLambda1`(toggleState, 11)
                composer.updateRememberedValue(toggleSemantics)
            }
            val toggleSemanticsModifier =
                toggleModifier.semantics(false, toggleSemantics as SemanticsPropertyReceiver.() -> Unit)
            val toggleShape = RoundedCornerShapeKt.RoundedCornerShape()
            // When on, the container uses the theme primary colour at full alpha; when off, it
            // uses hintBackground made fully opaque.
            val mfToggleColor = if (toggleState.value) {
                composer.startReplaceGroup(-147594838)
                val copied = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                    .copy(alpha = 1f).value.toLong()
                composer.endReplaceGroup()
                copied
            } else {
                composer.startReplaceGroup(-147593302)
                composer.endReplaceGroup()
                Color(hintBackground.toULong()).copy(alpha = 1f).value.toLong()
            }
            // Content colour is picked by contrast against primary. A luminance of 0.5 gives black
            // and 0.1 gives white; when off, hintContent is kept.
            if (toggleState.value) {
                composer.startReplaceGroup(-280356120)
                val primary = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                surfaceContentColor = if (primary.luminance() > 0.179f) {
                    Color.Black.value.toLong()
                } else {
                    Color.White.value.toLong()
                }
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-147586899)
                composer.endReplaceGroup()
            }
            SurfaceKt.Surface_o_FOJdg(
                onToggle as Function0<*>,
                toggleSemanticsModifier,
                false,
                toggleShape,
                mfToggleColor,
                surfaceContentColor,
                0f,
                if (toggleState.value) 2f else 0f,
                null,
                null,
                GapLightNetKt.`lambda$1456383580`,
                composer,
                0,
                836
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-280000984)
            composer.endReplaceGroup()
        }
    }
}
