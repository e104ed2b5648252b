/*
 * Draws one tab of the emoji category strip for list index p2, reading its category from $items
 * and choosing between an image tab and a text tab. A plugin category becomes an image only when
 * its plugin has just one category in $categories and its pluginIcon has an asset name. Every
 * other category becomes an ExpressionTab with a text label. Both branches highlight the tab whose
 * index equals the pager's current page, and both remember a KaomojiKeyboardClickAction built from
 * the haptic callback, scope, pager state and index. Each branch opens its own replace group, so
 * switching between them replaces content instead of reusing it.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melrorio.xime.data.EmojiCategory
import kotlinx.coroutines.CoroutineScope

class EmojiCategoryItemsIndexed(
    val `$items`: List<EmojiCategory>,
    val `$categories`: List<EmojiCategory>,
    val `$pagerState`: DefaultPagerState,
    val `$accentColor`: Color,
    val `$onHapticFeedback`: () -> Unit,
    val `$scope`: CoroutineScope,
    val `$textColor`: Color,
) : (LazyItemScopeImpl, Int, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScopeImpl, p2: Int, p3: Composer, p4: Int) {
        val pagerState = `$pagerState`
        val scrollPosition = pagerState.scrollPosition
        var `$dirty` = p4
        // p1's change state sits in bits 1–3 and p2's in bits 4–6; when the caller left a slot at
        // zero the composer is asked directly, giving 4 or 32 for changed and 2 or 16 for same.
        if (p4 and 6 == 0) {
            `$dirty` = (if ((p3 as GapComposer).changed(p1)) 4 else 2) or p4
        }
        if (p4 and 0x30 == 0) {
            `$dirty` = `$dirty` or (if ((p3 as GapComposer).changed(p2)) 32 else 16)
        }
        val composer = p3 as GapComposer
        // 146 is the masked value when both arguments report same and the force bit 1 is clear; in
        // every other case the body runs, and otherwise skipToGroupEnd keeps the last output.
        if (composer.shouldExecute(`$dirty` and 0x93 != 146, `$dirty` and 1)) {
            val category = `$items`[p2]
            composer.startReplaceGroup(715532441)
            val isPlugin = category.isPlugin
            val icon = category.icon
            val pluginIcon = category.pluginIcon
            // a plugin with several categories labels each tab by its category name
            val sharedPlugin = isPlugin &&
                `$categories`.count { it.isPlugin && it.pluginId == category.pluginId } > 1
            // Two categories with the same pluginId give that plugin's tabs their category names;
            // a plugin with one category shows pluginIcon.text, or icon when pluginIcon is null; a
            // non-plugin category always shows icon.
            val label = if (isPlugin) {
                if (sharedPlugin) category.name else pluginIcon?.text ?: icon
            } else {
                icon
            }
            // A shared plugin never gets an image, even when its pluginIcon has an asset name.
            val assetName = if (isPlugin && !sharedPlugin) pluginIcon?.assetName else null
            val scope = `$scope`
            val onHapticFeedback = `$onHapticFeedback`
            if (assetName != null) {
                composer.startReplaceGroup(716124974)
                val clipped = Modifier.size(32.dp).testTag("emoji-category:$p2").clip(RoundedCornerShape(8.dp))
                // Only the tab matching the pager's current page gets a 22% alpha accent wash; the
                // rest stay transparent.
                val tint = if (p2 == scrollPosition.currentPage) {
                    `$accentColor`.copy(alpha = 0.22f)
                } else {
                    Color.Transparent
                }
                val background = clipped.background(tint, RectangleShape)
                // p2 counts as changed when its dirty slot reads 32; the direct changed(p2) check
                // runs only when the slot is still undecided. For example, a slot of 16 xor 0x30
                // gives 32, which is not above 32, so p2 is treated as unchanged.
                val invalid = composer.changed(onHapticFeedback) or composer.changedInstance(scope) or
                    composer.changed(pagerState) or
                    ((`$dirty` and 0x70 xor 0x30) > 32 && composer.changed(p2) || `$dirty` and 0x30 == 32)
                // The stored click action is reused across recompositions and rebuilt only when
                // one of its captured inputs changed, or on first composition when the slot is
                // still Composer.Empty.
                var onClick = composer.rememberedValue()
                if (invalid || onClick == Composer.Empty) {
                    onClick = KaomojiKeyboardClickAction(onHapticFeedback, scope, pagerState, p2, 1)
                    composer.updateRememberedValue(onClick)
                }
                // Padding comes after the click and background, so the whole 32dp square is
                // tappable while the image gets 32 − 2×4 = 24dp.
                val modifier = background.tolerantClick(onClick = onClick as () -> Unit).padding(4.dp)
                val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalScope()
                val materialized = composer.materializeModifier(modifier)
                val factory = ComposeUiNode.Constructor
                // A layout node must be created on first insertion or reused afterwards before its
                // measure policy, locals, key hash and modifier can be set on it.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                AsyncImage(
                    assetName,
                    category.name,
                    Modifier.fillMaxSize(1.0f),
                    null,
                    ContentScale.Fit,
                    composer,
                    1573248,
                    4024,
                )
                // end(true) closes the layout node opened by startReusableNode; the following end
                // closes the image branch's replace group.
                composer.end(true)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1639448753)
                // The text tab uses the same selection rule as the image tab: selected exactly
                // when p2 is the pager's current page.
                val selected = p2 == scrollPosition.currentPage
                val modifier = Modifier.testTag("emoji-category:$p2")
                val name = category.name
                val invalid = composer.changed(onHapticFeedback) or composer.changedInstance(scope) or
                    composer.changed(pagerState) or
                    ((`$dirty` and 0x70 xor 0x30) > 32 && composer.changed(p2) || `$dirty` and 0x30 == 32)
                var onClick = composer.rememberedValue()
                if (invalid || onClick == Composer.Empty) {
                    onClick = KaomojiKeyboardClickAction(onHapticFeedback, scope, pagerState, p2, 2)
                    composer.updateRememberedValue(onClick)
                }
                ExpressionTab(
                    icon = label,
                    isSelected = selected,
                    textColor = `$textColor`,
                    accentColor = `$accentColor`,
                    modifier = modifier,
                    contentDescription = name,
                    onClick = onClick as () -> Unit,
                    composer = composer,
                    changedFlags = 0,
                    defaultFlags = 0,
                )
                composer.end(false)
            }
            // Closes the outer per-item group opened before the branch, which keeps groups
            // balanced on both paths.
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
