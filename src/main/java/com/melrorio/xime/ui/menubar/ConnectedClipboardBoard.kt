/*
 * Wires the clipboard board view to the shared clipboard manager and group store. It picks the
 * search text and reruns the manager's search whenever the text, the mode or the history changes.
 * It then shows either the results or the history followed by the image cards. Selection, tab and
 * incognito state live here. The callbacks passed down gate commits on active, keep the selection
 * in step with deletions and write group changes to the store.
 */
package com.melrorio.xime.ui.menubar

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardLiveQuery
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.clipboard.ImageAccessActivity
import com.melrorio.xime.clipboard.reorderedInGroup
import com.melrorio.xime.settings.SettingsPreferences

/**
 * The clipboard board joined to the app's clipboard: the group store, the board's search text
 * ([ClipboardManager.boardQuery], or [liveQuery] when the board shows search results) and the
 * history search. [items] is the history to show while nothing is searched; [embedded] shows it
 * inside another panel (no header actions), and [active] lets taps commit.
 */
@Composable
fun ConnectedClipboardBoard(
    items: List<ClipboardItem>,
    searchOpen: Boolean,
    backdropAttached: Boolean,
    onClearUnpinned: () -> Unit,
    onOpenSettings: () -> Unit,
    onCommit: (ClipboardItem) -> Unit,
    onRemove: (ClipboardItem) -> Unit,
    onEdit: (ClipboardItem) -> Unit,
    onPin: (ClipboardItem, Boolean) -> Unit,
    onCopy: (String) -> Unit,
    onSearchChange: (String, Boolean) -> Unit,
    onPasteFallback: () -> Unit,
    onSearchRequest: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
    embedded: Boolean = false,
    liveQuery: ClipboardLiveQuery? = null,
    active: Boolean = true,
    onImageCommit: (ClipboardImage) -> Unit = {},
) {
    val context = LocalContext.current
    // Both come from process-wide getters and are fetched again only when the context changes.
    val manager = remember(context) { ClipboardManager.getInstance(context) }
    val store = remember(context) { ClipboardGroupStore.get(context) }
    val groupState by store.state.collectAsState()
    val boardQuery by manager.boardQuery.collectAsState()
    // The query is cleared when the board goes, kept only while a board outside the search over the keys has its search open.
    DisposableEffect(manager, searchOpen && !embedded) { ClipboardBoardQueryReset(searchOpen && !embedded, manager) }
    val imageBoard by manager.images.board.collectAsState()
    // Committed live text wins, then the live composing text, then the board's own query. For
    // example, blank text with composing "ni" gives "ni".
    val query = liveQuery?.let { it.text.ifBlank { it.composing } } ?: boardQuery
    // T9 matching applies only when the query comes from composing input, that is, when the live
    // text is blank.
    val t9 = liveQuery?.t9 == true && liveQuery.text.isBlank()
    var found by remember { mutableStateOf<List<ClipboardItem>?>(null) }
    // Keyed on items too, so a changed history reruns an open search. A blank query yields null,
    // which falls back to the history.
    LaunchedEffect(query, t9, items) {
        found = if (query.isBlank()) null else manager.search(query, t9)
    }
    // Read once per context. Only turning it off here updates it, both in settings and locally.
    var incognito by remember(context) { mutableStateOf(SettingsPreferences.isIncognito(context)) }
    var tab by remember { mutableStateOf<ClipboardTab?>(null) }
    // Held as a MutableState so the view and this function edit the same set. Text cards are keyed
    // as "text:" plus the item id, which onDelete relies on.
    val selection = remember { mutableStateOf(emptySet<String?>()) }
    var selected by selection
    // A non-null but empty result list shows nothing rather than the history.
    val shown = found ?: items
    // The images (copied, picked, recent screenshots) are shown beside the history, not in search results.
    val images = if (found == null) imageBoard.images else emptyList()
    // Text cards come first, then images, and the list is rebuilt only when either input changes.
    val cards = remember(shown, images) { shown.map { ClipboardCard.Text(it) } + images.map { ClipboardCard.Image(it) } }
    // Changing tab clears the selection. A typed query is stored in the manager and reported
    // together with whether it is non-empty. The screenshot prompt shows only outside an embedded
    // board, with screenshots on and no photo access. Its grant starts an activity with
    // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a non-activity context.
    ClipboardBoardView(
        cards = cards,
        groupState = groupState,
        tab = tab,
        onTabSelect = { tab = it; selected = emptySet() },
        query = query,
        searchOpen = searchOpen,
        onQueryChange = { text ->
            manager.boardQuery.value = text
            onSearchChange(text, text.isNotEmpty())
        },
        selection = selection,
        onCommit = { item ->
            if (active) onCommit(item)
        },
        onImageCommit = { image -> if (active) onImageCommit(image) },
        screenshotAccess = !embedded && imageBoard.screenshotsEnabled && !manager.images.hasPhotoAccess(),
        onScreenshotGrant = {
            context.startActivity(Intent(context, ImageAccessActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        },
        onScreenshotDismiss = { manager.images.enableRecentScreenshots(false) },
        incognito = !embedded && incognito,
        onIncognitoOff = { SettingsPreferences.setIncognito(context, false); incognito = false },
        onPin = onPin,
        onCopy = onCopy,
        onDelete = { removed ->
            removed.forEach(onRemove)
            selected = selected - removed.map { "text:${it.id}" }.toSet()
        },
        onGroup = { groupId, keys -> store.assign(groupId, keys) },
        onReorder = { groupId, keys -> store.update(reorderedInGroup(groupId, keys)) },
        onClearUnpinned = onClearUnpinned,
        onEdit = onEdit,
        onPaste = onPasteFallback,
        onOpenSettings = onOpenSettings,
        transparent = backdropAttached,
        onSearchRequest = if (embedded) null else onSearchRequest,
        onClose = onClose,
        embedded = embedded,
        modifier = modifier,
    )
}
