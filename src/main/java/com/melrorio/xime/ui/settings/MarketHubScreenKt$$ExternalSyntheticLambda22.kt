/*
 * Runs one of three bodies for the schema market screen, picked by classId. Id 0 composes a
 * horizontally centred column with a message text, a 12 dp spacer, and a button that reloads
 * schemes through the captured view model. Ids 1 and 2 are identical progress callbacks. They turn
 * a done and total pair into a fraction and write it into the view model's UI state flow with a
 * compare-and-set retry loop.
 */
package com.melrorio.xime.ui.settings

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
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

class `MarketHubScreenKt$$ExternalSyntheticLambda22`(
    @JvmField val model: SchemaMarketViewModel,
    @JvmField val classId: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> {
            val composer = p1 as GapComposer
            val changed = p2 as Int
            // The column and its children are emitted only when the change flags do not allow
            // skipping. Otherwise skipToGroupEnd keeps the previous output.
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // Centered column holding the message and the reload button
                val horizontal = Alignment.CenterHorizontally
                val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, horizontal, composer, 48)
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalScope()
                val companion = Modifier
                val modifier: Modifier = ZIndexModifierKt.materializeModifier(composer, companion)
                val constructor = ComposeUiNode.Constructor
                // The node is started and then created on first insertion or reused on
                // recomposition. The Updater calls below write its measure policy, composition
                // locals, key hash and modifier, and they need the node to exist first.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                val bodyMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                // The text colour is onSurfaceVariant from the current colour scheme, and the
                // style is the theme's bodyMedium.
                UiTextKt.Text__4IGK_g(
                    "\u672a\u627e\u5230\u8be5\u65b9\u6848", null,
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 6, 0,
                    65530
                )
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                // The click handler is remembered across recompositions. It is rebuilt only when
                // the view model instance changes or nothing is stored yet, so the Button does not
                // get a fresh lambda on every pass.
                val changedInstance = composer.changedInstance(model)
                var onReload = composer.rememberedValue()
                if (changedInstance || onReload == Composer.Empty) {
                    onReload = `MarketHubScreenKt$$ExternalSyntheticLambda29`(model, 0)
                    composer.updateRememberedValue(onReload)
                }
                CardKt.Button(
                    onReload as () -> Unit, null, false, null, null, null, null, null,
                    `ComposableSingletons$SettingsSearchKt`.`_lambda$_1932485121`, composer, 805306368, 510
                )
                // Closes the node opened by startReusableNode. Leaving it out would leave the
                // composer's group stack unbalanced.
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        1 -> {
            val done = p1 as Long
            val total = p2 as Long
            // Publish the done/total ratio into the UI state
            val progress = if (total > 0L) done.toFloat() / total.toFloat() else 0.0f
            val uiState = model._uiState
            // Another writer may replace the state between the read and compareAndSet. The write
            // then fails and the copy is rebuilt from the fresh value, so other fields updated at
            // the same moment are kept.
            while (true) {
                val current = uiState.value
                val updated = SchemaMarketUiState.`copy$default`(
                    current as SchemaMarketUiState, null, false, null, progress, null,
                    null, null, null, null, null, null, null, null, 16375
                )
                if (uiState.compareAndSet(current, updated)) break
            }
            Unit
        }
        else -> {
            // Same ratio and retry loop as id 1.
            val done = p1 as Long
            val total = p2 as Long
            val progress = if (total > 0L) done.toFloat() / total.toFloat() else 0.0f
            val uiState = model._uiState
            while (true) {
                val current = uiState.value
                val updated = SchemaMarketUiState.`copy$default`(
                    current as SchemaMarketUiState, null, false, null, progress, null,
                    null, null, null, null, null, null, null, null, 16375
                )
                if (uiState.compareAndSet(current, updated)) break
            }
            Unit
        }
    }
}
