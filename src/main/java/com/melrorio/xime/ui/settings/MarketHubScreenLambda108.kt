/*
 * Packs two unrelated composable bodies into one three-argument function object, and an integer
 * variant picks the body: a market listing card (variant 0) or an emoji and plugin result panel
 * (any other value). The two public constructors put different arguments into the same untyped
 * slots. Each body casts those slots back to the types its own constructor stored, so a slot's
 * meaning depends on the constructor used. Colors travel as Long values and become Color values
 * through toULong. invoke picks the body and passes its three arguments straight through.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.data.EmojiCategory
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.EmojiKeyboardLayout
import com.melrorio.xime.ui.keyboard.PanelEmptyHint
import com.melrorio.xime.ui.keyboard.SymbolGridGeometry

/**
 * The private primary constructor takes any combination of slots, so only the two secondary
 * constructors give matching slot contents. A mismatched non-generic cast throws
 * ClassCastException. Casts to generic lists or function types are unchecked and fail only later,
 * when the value is used.
 */
@Suppress("UNCHECKED_CAST")
class MarketHubScreenLambda108 private constructor(
    private val variant: Int,
    private val action: () -> Unit,
    private val subject: Any?,
    private val listOrHandler: Any?,
    private val primaryColor: Long,
    private val contentOrBounds: Any?,
    private val iconOrState: Any?,
    private val secondaryColor: Long,
    private val titleOrClipboard: Any?,
    private val subtitleOrContext: Any?,
    private val versionOrHandler: Any?,
    private val callback: Function1<*, *>
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Variant 1 stores onDismiss in action, category in subject, onEmojiAction in listOrHandler,
     * itemBounds in contentOrBounds, state in iconOrState, clipboardManager in titleOrClipboard,
     * context in subtitleOrContext, onCommitText in versionOrHandler and onPluginItemClick in
     * callback.
     */
    constructor(
        category: EmojiCategory,
        onPluginItemClick: (PluginResultItem) -> Unit,
        clipboardManager: ClipboardManager,
        context: Context,
        onCommitText: (String) -> Unit,
        primaryColor: Long,
        secondaryColor: Long,
        onEmojiAction: (String) -> Unit,
        itemBounds: Array<LayoutCoordinates?>,
        onDismiss: () -> Unit,
        state: MutableState<*>
    ) : this(
        1, onDismiss, category, onEmojiAction, primaryColor, itemBounds, state,
        secondaryColor, clipboardManager, context, onCommitText, onPluginItemClick
    )

    /**
     * Variant 0 stores onClick in action, footer in subject, versions in listOrHandler,
     * iconBackground in primaryColor, trailing in contentOrBounds, icon in iconOrState, iconTint
     * in secondaryColor, selectedVersion in versionOrHandler and onVersionSelected in callback.
     */
    constructor(
        onClick: () -> Unit,
        footer: String,
        versions: List<MarketCardVersion>,
        iconBackground: Long,
        trailing: @Composable () -> Unit,
        icon: ImageVector,
        iconTint: Long,
        title: String,
        subtitle: String,
        selectedVersion: String,
        onVersionSelected: (MarketCardVersion) -> Unit
    ) : this(
        0, onClick, footer, versions, iconBackground, trailing, icon,
        iconTint, title, subtitle, selectedVersion, onVersionSelected
    )

    /**
     * Holds the variant 0 body, which reads the slots as filled by the card constructor. The casts
     * run again on every composition.
     */
    private val marketCard: @Composable ColumnScope.() -> Unit = {
        val footer = subject as String
        val versions = listOrHandler as List<MarketCardVersion>
        val trailing = contentOrBounds as @Composable () -> Unit
        val icon = iconOrState as ImageVector
        val title = titleOrClipboard as String
        val subtitle = subtitleOrContext as String
        val selectedVersion = versionOrHandler as String
        val onVersionSelected = callback as (MarketCardVersion) -> Unit

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { action() }
                .padding(14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 48dp rounded tile is filled with iconBackground (primaryColor), and the icon
                // inside it is tinted with iconTint (secondaryColor).
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(primaryColor.toULong())),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        icon,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = Color(secondaryColor.toULong())
                    )
                }
                Spacer(Modifier.width(12.dp))
                // With weight(1f) the text column takes only the width left over, so the trailing
                // content keeps its natural size and long titles are cut with an ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        title,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // An empty subtitle skips both the 2dp spacer and the text, so the title
                    // stands alone with no gap below it.
                    if (subtitle.isNotEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                trailing()
            }
            // The footer row is composed only when there is footer text or at least one version.
            // If both are empty, the card also drops the row's 10dp top padding.
            if (footer.isNotEmpty() || versions.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (footer.isNotEmpty()) {
                        // With fill = false the footer can shrink and ellipsize when space is
                        // short, but it never claims more width than its text needs.
                        Text(
                            footer,
                            modifier = Modifier.weight(1f, fill = false),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    // This weighted spacer pushes the version selector to the right edge, even
                    // when there is no footer.
                    Spacer(Modifier.weight(1f))
                    if (versions.isNotEmpty()) {
                        MarketVersionSelector(versions, selectedVersion, onVersionSelected)
                    }
                }
            }
        }
    }

    /**
     * Holds the variant 1 body. It builds the grid from the box constraints, clamping width and
     * height to at least 1 so the row and column counts never reach zero. Example: a height of 130
     * gives (132/42) = 3 rows and a cell height of (130-4)/3 = 42, under the 52 cap. A width of
     * 360 gives 360/44 = 8 columns.
     */
    private val emojiPanel: @Composable BoxWithConstraintsScope.() -> Unit = {
        val emojiCat = subject as EmojiCategory
        val maxW = if (maxWidth.value < 1f) 1f else maxWidth.value
        val maxH = if (maxHeight.value < 1f) 1f else maxHeight.value
        val emojiRows = ((maxH + 2f) / 42f).toInt().let { if (it < 1) 1 else it }
        val symbolCellH = ((maxH - 2f * (emojiRows - 1)) / emojiRows).let { if (it > 52f) 52f else it }
        val emojiCols = (maxW / 44f).toInt().let { if (it < 1) 1 else it }
        val symbolGeo = SymbolGridGeometry(emojiCols, symbolCellH)

        val pluginItems = emojiCat.emojiItems
        val emojiEntries = emojiCat.emojis
        val isPlugin = emojiCat.isPlugin
        val secondaryArg = secondaryColor // last arg for createItems

        if (isPlugin && pluginItems != null) {
            // A single item with an image URL switches the whole category to image sizing.
            val hasImage = pluginItems.any { it.imageUrl != null }
            // A positive layoutColumns wins. Otherwise image categories use width/64 with a
            // minimum of 1, so a width of 360 gives 5 columns, and text categories reuse the emoji
            // column count.
            val pluginCols = emojiCat.layoutColumns.let { if (it <= 0) if (hasImage) (maxWidth.value / 64f).toInt().let { v -> if (v < 1) 1 else v } else symbolGeo.columns else it }
            // A positive layoutItemHeightDp wins. Otherwise the height is 60 with images and 40
            // without.
            val pluginEh = emojiCat.layoutItemHeightDp.let { if (it <= 0) if (hasImage) 60 else 40 else it }

            val emojiVPadPlugin: Float = if (hasImage) 6f else 2f
            // windowed with equal size and step and partial windows allowed splits the items into
            // rows, keeping a short last row: 11 items at 5 columns give rows of 5, 5 and 1. The
            // result is remembered until the items or the column count change.
            val pluginRows: List<List<PluginResultItem>> = remember(pluginItems, pluginCols) {
                pluginItems.windowed(pluginCols, pluginCols, true)
            }
            // createItems receives the plugin click handler, the clipboard manager, the context,
            // the commit handler, the item height and both colors, and returns the LazyColumn
            // content.
            val pluginItemsBlock = EmojiKeyboardLayout.createItems(
                pluginRows, pluginCols, callback as (PluginResultItem) -> Unit, titleOrClipboard as ClipboardManager,
                subtitleOrContext as Context, versionOrHandler as (String) -> Unit, pluginEh, primaryColor, secondaryArg
            )

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(emojiVPadPlugin.dp),
                content = pluginItemsBlock
            )
        } else if (emojiEntries.isNotEmpty()) {
            // The plain emoji grid is chunked the same way, using the column count computed from
            // the width.
            val gridRows = remember(emojiEntries, emojiCols) {
                emojiEntries.windowed(emojiCols, emojiCols, true)
            }
            // createRows receives the emoji action, the commit handler, the shared item bounds
            // array, the dismiss action and the state object, along with the geometry.
            val gridBlock = EmojiKeyboardLayout.createRows(
                gridRows, symbolGeo, listOrHandler as (String) -> Unit,
                versionOrHandler as (String) -> Unit, contentOrBounds as Array<LayoutCoordinates?>,
                action, iconOrState as MutableState<*>
            )

            val emojiVPad = 2f

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(emojiVPad.dp),
                content = gridBlock
            )
        } else {
            // Shown when the category is not a plugin category with items and has no plain emojis.
            // The hint text uses secondaryColor.
            PanelEmptyHint("暂无表情记录", Color(secondaryArg.toULong()),
                Modifier.fillMaxSize())
        }
    }

    // Composable lambdas run in their lowered form: (scope, composer, changed flags).
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Only 0 selects the card, and every other variant value selects the panel.
        val content: Any = when (variant) {
            0 -> marketCard
            else -> emojiPanel
        }
        // The first argument is passed on as the body's receiver, so callers must supply a
        // ColumnScope for variant 0 and a BoxWithConstraintsScope otherwise.
        return (content as Function3<Any?, Any?, Any?, Any?>).invoke(p1, p2, p3)
    }
}
