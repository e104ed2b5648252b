/*
 * Holds every argument of one ClipboardBoardView call, together with five change-flag words, and
 * replays that call when invoked with a Composer. The instance is a Function2<Composer?, Int,
 * Unit>, so it can be handed over as a value and run later. Each run calls ClipboardBoardView with
 * the same captured lists, flags, callbacks, sizes and modifier, plus the given composer and
 * freshly derived flag words. Nothing is stored between runs, so repeated invocations see
 * identical inputs.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ImagePasteFailure

/**
 * Fields are kept in exactly the order ClipboardBoardView takes its parameters. Many neighbours
 * share a type, such as the Function0<*> callbacks or the Boolean and Int settings, so swapping
 * two of them still compiles but routes the wrong value into the view. Any change here must be
 * made at the same position in the call below.
 */
internal class ClipboardBoardViewLambda25(
    private val `$items`: List<*>,
    private val `$pinnedItems`: List<*>,
    private val `$isLoading`: Boolean,
    private val `$isLoadingMore`: Boolean,
    private val `$selectedIds`: Set<*>,
    private val `$isSelecting`: Boolean,
    private val `$failure`: ImagePasteFailure?,
    private val `$onRefresh`: Function0<*>,
    private val `$onExpand`: Function0<*>,
    private val `$onSelect`: Function1<*, *>,
    private val `$onDismiss`: Function1<*, *>,
    private val `$onMove`: Function2<*, *, *>,
    private val `$onSearch`: Function1<*, *>,
    private val `$onImagePaste`: Function1<*, *>,
    private val `$onTabSelect`: Function1<*, *>,
    private val `$onLongPress`: Function0<*>,
    private val `$onHide`: Function0<*>,
    private val `$onClear`: Function0<*>,
    private val `$onReorder`: Function2<*, *, *>,
    private val `$onBack`: Function0<*>,
    private val `$modifier`: Modifier,
    private val `$onOpen`: Function0<*>,
    private val `$onItemLongPress`: Function3<*, *, *, *>,
    private val `$onCopy`: Function0<*>,
    private val `$onDelete`: Function0<*>,
    private val `$onPinToggle`: Function1<*, *>,
    private val `$gridColumns`: Int,
    private val `$onPaste`: Function0<*>,
    private val `$onScrollTo`: Function1<*, *>,
    private val `$gridGap`: Int,
    private val `$maxLines`: Int,
    private val `$imageHeight`: ClipboardImageHeight,
    private val `$selectedIndex`: Int,
    private val `$isDark`: Boolean,
    private val `$onGroupSelect`: Function1<*, *>,
    private val `$query`: String,
    private val `$onSettings`: Function0<*>,
    private val `$onRetry`: Function0<*>,
    private val `$showImages`: Boolean,
    private val `$imagesEnabled`: Boolean,
    private val `$groupsEnabled`: Boolean,
    private val `$onExport`: Function0<*>,
    private val `$isEditing`: Boolean,
    private val `$onImport`: Function0<*>,
    private val `$onSync`: Function0<*>,
    private val `$searchVisible`: Boolean,
    private val `$enabled`: Boolean?,
    private val `$onFilter`: Function1<*, *>,
    private val `$groupState`: ClipboardGroupState?,
    private val `$groupName`: String,
    private val `$onGroupAction`: Function2<*, *, *>,
    private val `$onItemMove`: Function1<*, *>,
    private val `$onHelp`: Function0<*>,
    private val `$onItemDrop`: Function2<*, *, *>,
    private val `$onSwap`: Function2<*, *, *>,
    private val `$compact`: Boolean,
    private val `$$changed`: Int,
    private val `$$changed1`: Int,
    private val `$$changed2`: Int,
    private val `$$changed3`: Int,
    private val `$$changed4`: Int,
) : Function2<Composer?, Int, Unit> {
    // Builds the five flag words first, then makes a single call; the result is Unit, so every
    // effect lies in what ClipboardBoardView does with the composer.
    override fun invoke(composer: Composer?, changed: Int) {
        // Only the first word has its lowest bit set before it goes through
        // Updater.updateChangedFlags; this class passes the other four to that function as
        // captured. For example, a captured first word of 0 enters as 1.
        val updatedChanged = Updater.updateChangedFlags(`$$changed` or 1)
        val updatedChanged1 = Updater.updateChangedFlags(`$$changed1`)
        val updatedChanged2 = Updater.updateChangedFlags(`$$changed2`)
        val updatedChanged3 = Updater.updateChangedFlags(`$$changed3`)
        val updatedChanged4 = Updater.updateChangedFlags(`$$changed4`)
        // The composer goes in after the last captured argument, and the five derived words follow
        // in the order they were captured, so the n-th word passed always comes from the n-th
        // captured word.
        ClipboardBoardView(
            `$items`,
            `$pinnedItems`,
            `$isLoading`,
            `$isLoadingMore`,
            `$selectedIds`,
            `$isSelecting`,
            `$failure`,
            `$onRefresh`,
            `$onExpand`,
            `$onSelect`,
            `$onDismiss`,
            `$onMove`,
            `$onSearch`,
            `$onImagePaste`,
            `$onTabSelect`,
            `$onLongPress`,
            `$onHide`,
            `$onClear`,
            `$onReorder`,
            `$onBack`,
            `$modifier`,
            `$onOpen`,
            `$onItemLongPress`,
            `$onCopy`,
            `$onDelete`,
            `$onPinToggle`,
            `$gridColumns`,
            `$onPaste`,
            `$onScrollTo`,
            `$gridGap`,
            `$maxLines`,
            `$imageHeight`,
            `$selectedIndex`,
            `$isDark`,
            `$onGroupSelect`,
            `$query`,
            `$onSettings`,
            `$onRetry`,
            `$showImages`,
            `$imagesEnabled`,
            `$groupsEnabled`,
            `$onExport`,
            `$isEditing`,
            `$onImport`,
            `$onSync`,
            `$searchVisible`,
            `$enabled`,
            `$onFilter`,
            `$groupState`,
            `$groupName`,
            `$onGroupAction`,
            `$onItemMove`,
            `$onHelp`,
            `$onItemDrop`,
            `$onSwap`,
            `$compact`,
            composer,
            updatedChanged,
            updatedChanged1,
            updatedChanged2,
            updatedChanged3,
            updatedChanged4,
        )
    }
}
